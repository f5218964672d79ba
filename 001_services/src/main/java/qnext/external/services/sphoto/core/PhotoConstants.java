package qnext.external.services.sphoto.core;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.sphoto.KDynamicSource;
import qnext.services.api.ResourceAPI;

/**
 * Identity of the photo sharing service: its key, component ids, versions, kind flags, names,
 * icons, cache name and user messages.
 */
public final class PhotoConstants extends ServiceConstant
{
	public static final String SERVICE_KEY = "PH";
	public static final String SERVICE_NAME = "Photo Sharing";

	/**
	 * Kind flags: main (1), instanced (4), instanced content (8) and configurable (16).
	 */
	private static final int FLAGS = 1 | 4 | 8 | 16;

	private static final String[] MESSAGES = {
		"The photo service could not be started.",
		"The photos could not be loaded.",
		"Your friend uses another version of the photo service; some features may not work."
	};

	private static PhotoConstants instance;

	private PhotoConstants()
	{
		super(SERVICE_KEY, "qnext.external.services.sphoto.KPSService", KDynamicSource.JAR_VERSION, FLAGS,
			new String[] {SERVICE_NAME, SERVICE_NAME, "Photos", SERVICE_NAME, SERVICE_NAME},
			null, null, new Insets(0, 0, 0, 0),
			new Dimension[] {new Dimension(560, 420), new Dimension(720, 540), new Dimension(1200, 900)});
	}

	public static synchronized PhotoConstants getInstance()
	{
		if(null == instance)
		{
			instance = new PhotoConstants();
		}
		return instance;
	}

	public static PhotoConstants create()
	{
		return getInstance();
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
