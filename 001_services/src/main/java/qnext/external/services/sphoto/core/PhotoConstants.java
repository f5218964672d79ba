package qnext.external.services.sphoto.core;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;

import com.qnext.skin.Skin;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.sphoto.KDynamicSource;
import qnext.services.api.ResourceAPI;

/**
 * Identity of the photo sharing service: its key, component ids, versions, kind flags, names,
 * icons, cache name and user messages.
 */
public final class PhotoConstants extends ExtensionConstants
{
	public static final String SERVICE_KEY = "PH";
	public static final String SERVICE_NAME = "Photo Sharing";

	/**
	 * Kind flags: main (1), instanced (4), instanced content (8) and configurable (16).
	 */
	private static final int FLAGS = 1 | 4 | 8 | 16;

	/**
	 * Read by getMessage with index 0 for a failed start, 1 for a failed load and 2 for the
	 * version warning.
	 */
	private static final String[] MESSAGES = {
		"The photo service could not be started.",
		"The photos could not be loaded.",
		"Your friend uses another version of the photo service; some features may not work."
	};

	/** Labels by number: 1 the service name, 2 the client name, 3 the description base. */
	private static final String[] LABELS = {SERVICE_NAME, SERVICE_NAME, "Photos", SERVICE_NAME, SERVICE_NAME};

	/** Minimal, initial and maximal size of the configuration window. */
	private static final Dimension[] SIZES =
		{new Dimension(560, 420), new Dimension(720, 540), new Dimension(1200, 900)};

	/**
	 * Created lazily on the first getInstance call and then kept for the life of the class.
	 */
	private static PhotoConstants instance;

	private PhotoConstants()
	{
	}

	/**
	 * Synchronized so that two threads asking first at the same moment still get one shared
	 * instance.
	 */
	public static synchronized PhotoConstants getInstance()
	{
		if(null == instance)
		{
			instance = new PhotoConstants();
		}
		return instance;
	}

	/**
	 * Same as getInstance, so every caller of create shares one object.
	 */
	public static PhotoConstants create()
	{
		return getInstance();
	}

	@Override
	public String getKey()
	{
		return SERVICE_KEY;
	}

	@Override
	public String getServiceKey()
	{
		return SERVICE_KEY;
	}

	@Override
	public String getModuleId()
	{
		return "sphoto";
	}

	@Override
	public String getModuleTitle()
	{
		return SERVICE_NAME;
	}

	@Override
	public String getIdentification()
	{
		return "qnext.external.services.sphoto.KPSService";
	}

	@Override
	public String getVersion()
	{
		// The client and configuration versions come from this too, so all three always report the
		// jar's version.
		return KDynamicSource.JAR_VERSION;
	}

	@Override
	public String getClientVersion()
	{
		return getVersion();
	}

	@Override
	public String getConfigurationVersion()
	{
		return getVersion();
	}

	@Override
	public boolean hasFlag(int flag)
	{
		// True only when every bit of flag is set in FLAGS. For example, 1|4 gives true, 2 gives
		// false and 0 gives true.
		return flag == (FLAGS & flag);
	}

	@Override
	public String getLabel(int index)
	{
		// Indices 0 to 4 are valid; any other index gives null instead of throwing.
		return (index >= 0 && index < LABELS.length) ? LABELS[index] : null;
	}

	@Override
	public Insets getLocation()
	{
		// Each call returns a new Insets, so a caller may change its copy freely.
		return new Insets(0, 0, 0, 0);
	}

	@Override
	public Insets getDefaultInsets()
	{
		return getLocation();
	}

	@Override
	public Dimension getDimension(Skin skin, int window, int index)
	{
		// Only window 1 has sizes: index 0 is the minimum, 1 the initial and 2 the maximum size.
		// Anything else gives null. The Dimension returned is the array's own object, so callers
		// must not change it.
		return (1 == window && index >= 0 && index < SIZES.length) ? SIZES[index] : null;
	}

	/** Peers do not share one server thread of the service. */
	@Override
	public boolean isSharedThread()
	{
		return false;
	}

	@Override
	public String getClientIdentification()
	{
		return "qnext.external.services.sphoto.KPSClient";
	}

	@Override
	public String getConfigurationIdentification()
	{
		return "qnext.external.services.sphoto.KPSConfiguration";
	}

	/**
	 * Icons are the service resources PhotoIcon1.png (configuration), PhotoIcon2.png (wizard)
	 * and PhotoIcon3.png (contact).
	 */
	@Override
	public Icon getIcon(Class serviceClass, int type)
	{
		// The type goes into the name as given; type 2 gives "PhotoIcon2.png".
		return ResourceAPI.getImageIcon(serviceClass, "PhotoIcon" + type + ".png");
	}

	/**
	 * Name of the on-disk cache of photo pyramids and thumbnails.
	 */
	public String getCacheName()
	{
		return "PhotoCache";
	}

	/**
	 * @param index 0 start failure, 1 load failure, 2 version warning
	 */
	public String getMessage(int index)
	{
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return MESSAGES[index];
	}

	/**
	 * Skin id of the viewer window.
	 */
	public String getViewerId()
	{
		return "PLPHTViewer";
	}
}
