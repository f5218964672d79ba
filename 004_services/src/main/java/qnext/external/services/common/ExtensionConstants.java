package qnext.external.services.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Per-service constants: identifications and versions of the service, client and configuration
 * parts, labels, icons, skin prefixes, connection count, encryption flag and cache prefix. They
 * are all derived from the service key, the module id and the title.
 */
public abstract class ExtensionConstants extends ServiceConstant
{
	/** Version of every part of the service **/
	private static final String VERSION = "2.1.0.21";

	/** Kind flags: 1 main, 2 supporting, 4 instanced, 8 instanced content, 16 windowed **/
	private static final int FLAGS = 4 | 8 | 16;

	/** Icon names by type code: 1 configuration, 2 wizard, 3 contact **/
	private static final String[] ICON_NAMES = { null, "config", "wizard", "contact" };

	/**
	 * @return Short key of the service, the base of its skin and string keys
	 */
	protected ExtensionConstants()
	{
		// The per-service values are not passed up; the getters below derive them from getModuleId
		// and getModuleTitle.
		super(null, null, VERSION, FLAGS, new String[0], null, VERSION, null, new Dimension[0]);
	}

	public String getServiceKey()
	{
		// The key is the title, so renaming a module changes its identifications, cache prefix and
		// skin prefixes.
		return getModuleTitle();
	}

	/**
	 * @return Id of the module, the name of its folder under the base path
	 */
	public abstract String getModuleId();

	/**
	 * @return Title of the module
	 */
	public abstract String getModuleTitle();

	/**
	 * Size of a window of the service.
	 * 
	 * @param skin Skin to measure against
	 * @param location Window: 1 for the configuration window
	 * @param size 0 minimum, 1 default, 2 maximum
	 */
	public abstract Dimension getDimension(Skin skin, int location, int size);

	public String getClientIdentification()
	{
		// This uses the runtime class's package. For example, CommonExtension gives
		// "qnext.external.services.common.Common.Client".
		return getClass().getPackage().getName() + "." + getServiceKey() + ".Client";
	}

	public String getClientVersion()
	{
		return VERSION;
	}

	public String getConfigurationIdentification()
	{
		return getClass().getPackage().getName() + "." + getServiceKey() + ".Configuration";
	}

	public String getConfigurationVersion()
	{
		return VERSION;
	}

	/** Identification of the client and live parts **/
	public String getIdentification()
	{
		return getClientIdentification();
	}

	public String getVersion()
	{
		return VERSION;
	}

	public boolean hasFlag(int flag)
	{
		// True only when every bit asked for is set: hasFlag(4 | 8) is true, hasFlag(1 | 4) is
		// false, and hasFlag(0) is always true.
		return flag == (FLAGS & flag);
	}

	/**
	 * Label by number: 1 the service name, 2 the client name, 3 the description base, 4 the live
	 * zone name.
	 */
	public String getLabel(int index)
	{
		// Every index except 4, including out-of-range ones, gets the plain title.
		return (4 == index) ? "Live " + getModuleTitle() : getModuleTitle();
	}

	/** String by number, see getLabel **/
	public String getString(int index)
	{
		return getLabel(index);
	}

	public Insets getDefaultInsets()
	{
		return new Insets(0, 0, 100, 100);
	}

	public Dimension getMinimumSize()
	{
		// The skin passed is null, so getDimension in subclasses must accept a null skin.
		return getDimension(null, 0, 0);
	}

	/** Folder of the service's files under the working directory **/
	public String getBasePath()
	{
		return "services/" + getModuleId();
	}

	public String getCachePrefix()
	{
		return getServiceKey() + "Cache";
	}

	/** Every peer gets a thread of its own **/
	public boolean allowsNewThread()
	{
		return true;
	}

	/** All peers share one server thread only when a peer gets no thread of its own **/
	public boolean isSharedThread()
	{
		// False unless a subclass overrides allowsNewThread to return false.
		return false == allowsNewThread();
	}

	/** Number of peer connections a client opens **/
	public int getConnectionCount()
	{
		return 1;
	}

	public boolean isEncryptionEnabled()
	{
		return false;
	}

	/**
	 * Icon of a type (1 configuration, 2 wizard, 3 contact), looked up as
	 * "<moduleId>_<name>.png" beside the given class; null when there is none.
	 */
	public Icon getIcon(Class owner, int type)
	{
		// Slot 0 of ICON_NAMES is null, and the lower bound keeps it from being used.
		if (type < 1 || type >= ICON_NAMES.length) {
			return null;
		}
		// The name is resolved relative to owner's package, for example "common_config.png".
		URL url = owner.getResource(getModuleId() + "_" + ICON_NAMES[type] + ".png");
		return (null == url) ? null : new ImageIcon(url);
	}

	public String getPrimarySkinPrefix()
	{
		return getServiceKey() + ".Config.";
	}

	public String getSecondarySkinPrefix()
	{
		return getServiceKey() + ".Client.";
	}

	public String getDefaultSkinPrefix()
	{
		return getServiceKey() + ".";
	}

	public String getMenuSkinPrefix()
	{
		// Unlike the other prefixes, this one has no trailing dot.
		return getServiceKey();
	}
}
