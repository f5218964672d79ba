/*
 * Gives a concrete service its derived names, paths, icons, version, debug flag, location labels,
 * flags and help URLs, all built from the two values a subclass supplies. Icons are read as
 * image/<name>.png next to a caller-supplied class through ResourceAPI. Loaded icons are cached
 * per instance, and a missing smaller size is scaled down from the 32x32 image. The version comes
 * from a static field read by reflection, or else from the service jar, with the jar result cached
 * under lock. URLs are looked up by key through a BaseAPI, with two fallbacks.
 */
package qnext.external.services.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.JarVersionUtil;
import qnext.services.api.BaseAPI;
import qnext.services.api.ResourceAPI;

/**
 * Subclasses supply getPrefix and getSubdirectory; every derived name, path, version lookup and
 * URL key is built from those two results.
 */
public abstract class AbstractService {
    /**
     * Location ids read by appendLocationSuffix; ids 3, 4 and 5 add no suffix and any other value
     * is logged as invalid.
     */
    public static final int LOCATION_PROPERTIES = 1;
    public static final int LOCATION_CLIENT = 2;
    public static final int LOCATION_UNSPECIFIED_3 = 3;
    public static final int LOCATION_UNSPECIFIED_4 = 4;
    public static final int LOCATION_UNSPECIFIED_5 = 5;
    public static final int LOCATION_ZONE = 6;

    /**
     * The only type value that getUrlKey turns into a key.
     */
    public static final int CONFIG_TYPE = 1;

    public static final String SERVICES_PATH = "services/";
    private static final String IMAGE_FOLDER = "image";

    public static final String PNG_EXTENSION = "png";

    // flag values
    public static final int FLAG_BIT0 = 1;
    public static final int FLAG_BIT1 = 2;
    public static final int FLAG_BIT2 = 4;
    public static final int FLAG_BIT3 = 8;
    public static final int FLAG_BIT4 = 0x10;

    public static final String SERVICES_ROOT_PACKAGE = "qnext/external/services/";

    /**
     * Passed unchanged to JarVersionUtil.readVersion on each uncached version read.
     */
    private static final String[] PLACEHOLDER_ARGS = new String[] { "#", "#", "#", "#" };

    // icon ids
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;

    // icon handling
    private static final int ICON_INDEX_16 = 0;
    private static final int ICON_INDEX_20 = 1;
    private static final int ICON_INDEX_26 = 2;
    private static final int ICON_INDEX_32 = 3;
    private static final int ICON_INDEX_FALLBACK = ICON_INDEX_32;
    /**
     * Each row pairs a resource base name with its pixel size and is indexed by the ICON_INDEX
     * constants; the name selects the file image/<name>.png.
     */
    private static final Object[][] ICON_SIZES = {
            { "Icon16x16", new Dimension(16, 16) },
            { "Icon20x20", new Dimension(20, 20) },
            { "Icon26x26", new Dimension(26, 26) },
            { "Icon32x32", new Dimension(32, 32) }
    };

    /**
     * One cache per service, shared by every class passed to getIcon; the first icon loaded for a
     * size is returned for every later caller of this service.
     */
    private final Icon[] ICON_CACHE = new Icon[ICON_SIZES.length]; // cached icons

    // private fields begin here
    private final Object lock = new Object();
    private String cachedVersion; // the cached version string
    private Boolean cachedDebug = null; // debug flag cache

    protected AbstractService() {
        super();
    }

    public Insets getInsets() {
        return new Insets(0, 0, 100, 100);
    }

    /**
     * KIND_ONE maps to 20x20, KIND_FOUR to 26x26, KIND_THREE to 16x16, KIND_TWO and unknown ids to
     * 32x32.
     */
    public Icon getIcon(@SuppressWarnings("rawtypes") Class type, int id) {
        final int iconIndex;

        if (id == KIND_ONE) {
            iconIndex = ICON_INDEX_20;
        } else if (id == KIND_THREE) {
            iconIndex = ICON_INDEX_16;
        } else if (id == KIND_TWO) {
            iconIndex = ICON_INDEX_FALLBACK;
        } else if (id == KIND_FOUR) {
            iconIndex = ICON_INDEX_26;
        } else {
            DebugLog.log("Invalid icon id: " + id + " for " + getPrefix(), DebugLog.Level.ERROR, true);
            iconIndex = ICON_INDEX_FALLBACK;
        }

        // A null entry means either not loaded yet or a previous load failed, so a miss retries
        // loading on each call.
        Icon icon = ICON_CACHE[iconIndex]; // try cached
        if (null == icon) { // load specific size
            // On a miss, loadIcon throws NullPointerException for a null type outside any try, so
            // it reaches the caller; on a cache hit, type is never read.
            icon = loadIcon(type, (String) ICON_SIZES[iconIndex][0]);
        }
        // The 32x32 file was already tried just above, so rescaling applies only to the smaller
        // sizes; e.g. KIND_ONE with no Icon20x20.png scales Icon32x32.png down to 20 wide.
        if (null == icon && iconIndex != ICON_INDEX_FALLBACK) { // scale from fallback
            icon = rescaleIcon(type, ICON_INDEX_FALLBACK, iconIndex);
        }
        // Null is stored too when every attempt failed, so later calls keep retrying.
        ICON_CACHE[iconIndex] = icon; // store cached
        return icon;
    }

    /**
     * Loads the fallback size and scales it so its longer side matches the target, returning null
     * when the fallback cannot be loaded; any exception is logged and also yields null.
     */
    private Icon rescaleIcon(@SuppressWarnings("rawtypes") Class type, int fallbackIconIndex, int targetIconIndex) {
        Icon icon = null;
        try {
            final Dimension sizeTarget = (Dimension) ICON_SIZES[targetIconIndex][1];
            final String name = (String) ICON_SIZES[fallbackIconIndex][0];
            final Icon fallback = loadIcon(type, name); // try load default as fallback
            if (fallback instanceof ImageIcon) {
                DebugLog.log("Rescale image of " + getServerName() + " from " + fallback.getIconWidth() + "x"
                        + fallback.getIconHeight() + " to: " + sizeTarget.width + "x" + sizeTarget.height,
                        DebugLog.Level.WARNING, false);

                // Passing -1 for one dimension makes getScaledInstance keep the aspect ratio: a
                // 32x32 fallback for a 20x20 target gets width 20 and height -1, giving 20x20,
                // while a 40x64 fallback for 26x26 gets height 26 and comes out about 16 wide.
                int width = -1;
                if ((fallback.getIconWidth() >= fallback.getIconHeight()) && (fallback.getIconWidth() != sizeTarget.width)) {
                    width = sizeTarget.width;
                }

                int height = -1;
                if ((fallback.getIconWidth() < fallback.getIconHeight()) && (fallback.getIconHeight() != sizeTarget.height)) {
                    height = sizeTarget.height;
                }

                if ((width > 0) || (height > 0)) { // create the scaled icon
                    final Image image = ((ImageIcon) fallback).getImage();
                    final Image scaledImage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                    icon = new ImageIcon(scaledImage);
                } else {
                    icon = fallback;
                }
            }
            if (null == icon) {
                DebugLog.log("Cannot find default icon " + name + " of service: " + getServerName(), DebugLog.Level.WARNING,
                        false);
            }
        } catch (Throwable e) {
            DebugLog.logException(e, DebugLog.Level.ERROR);
        }
        return icon;
    }

    /**
     * Resolves image/<iconName>.png relative to type through ResourceAPI; a null type or name
     * throws NullPointerException before the try, while a missing resource, an exception, or an
     * aborted or errored load all return null.
     */
    private Icon loadIcon(@SuppressWarnings("rawtypes") Class type, String iconName) {
        if (null == type) {
            throw new NullPointerException("class for icon");
        }
        if (null == iconName) {
            throw new NullPointerException("icon name");
        }

        final String location = IMAGE_FOLDER + "/" + iconName + "." + PNG_EXTENSION;
        ImageIcon icon = null;
        try {
            icon = ResourceAPI.getImageIcon(type, location);
            if (null != icon) {
                // ImageIcon reports a failed decode through its MediaTracker status rather than an
                // exception, so such icons are dropped to let the caller fall back.
                if ((icon.getImageLoadStatus() == MediaTracker.ABORTED)
                        || (icon.getImageLoadStatus() == MediaTracker.ERRORED)) {
                    DebugLog.log("Icon loading aborted! name=" + iconName + ": icon=" + icon, DebugLog.Level.WARNING, false);
                    icon = null;
                }
            } else {
                DebugLog.log("Cannot find named image icon: " + location + " for class: " + type, DebugLog.Level.WARNING,
                        false);
            }
        } catch (Throwable e) {
            DebugLog.logException(e, DebugLog.Level.ERROR);
        }
        return icon;
    }

    /**
     * Each name is the prefix plus a fixed suffix, e.g. prefix PLCOMMON gives PLCOMMONCLNT,
     * PLCOMMONSRV and PLCOMMONCFG; these three are final, while the live and HTTP names can be
     * overridden.
     */
    public final String getClientName() {
        return getPrefix() + "CLNT";
    }

    public final String getServerName() {
        return getPrefix() + "SRV";
    }

    public final String getConfigName() {
        return getPrefix() + "CFG";
    }

    public String getLiveName() {
        return getPrefix() + "LIVE";
    }

    public String getHttpName() {
        return getPrefix() + "HTTP";
    }

    public abstract String getPrefix();

    public abstract String getSubdirectory();

    /**
     * Directory and display name default to getSubdirectory but can be overridden separately, so
     * getServicePath and readStaticField may use a different directory than loadJarVersion and
     * getLocationBase, which call getSubdirectory directly.
     */
    public String getDirectory() {
        return getSubdirectory();
    }

    public String getDisplayName() {
        return getSubdirectory();
    }

    public final String getServicePath() {
        return SERVICES_ROOT_PACKAGE + getDirectory();
    }

    public String loadJarVersion() {
        synchronized (lock) {
            if (null == cachedVersion) {
                // For example, subdirectory chat gives services/chat.jar.
                String path = SERVICES_PATH + getSubdirectory() + ".jar";
                try {
                    cachedVersion = JarVersionUtil.readVersion(path, PLACEHOLDER_ARGS);
                } catch (Throwable e) {
                    DebugLog.logException(e, DebugLog.Level.ERROR);
                }

            }
            if (null == cachedVersion) {
                return "1.0.0.0";
            }
            return cachedVersion;
        }
    }

    /**
     * Reads a public static field of the class KDynamicSource in the service's package, e.g.
     * directory common gives the dotted root package plus .common.KDynamicSource; a missing class,
     * a missing field or a non-static field is logged and yields null.
     */
    private final Object readStaticField(String name) {
        try {
            final String fieldClassName = SERVICES_ROOT_PACKAGE + getDirectory() + "/" + "KDynamicSource";
            final Class cls = Class.forName(fieldClassName.replaceAll("/", ".").replaceAll("\\\\", "."));
            return cls.getField(name).get(null);
        } catch (Throwable e) {
            DebugLog.logException(e, DebugLog.Level.WARNING);
        }
        return null;
    }

    /**
     * Not cached, so each call repeats the reflective lookup and uses loadJarVersion only when it
     * yields null; a field value that is not a String makes the cast throw ClassCastException.
     */
    public String getVersion() {
        final Object result = readStaticField("JAR_VERSION");
        return (null != result) ? (String) result : loadJarVersion();
    }

    public String getJarVersion() {
        return getVersion();
    }

    public String getBuildVersion() {
        return getVersion();
    }

    public String getReleaseVersion() {
        return getVersion();
    }

    public int getApiLevel() {
        return KIND_ONE;
    }

    public boolean isPersistent() {
        return false;
    }

    public Dimension getDefaultSize() {
        return new Dimension(100, 100);
    }

    public Dimension getSkinSize(Skin skin, int width, int height) {
        return null;
    }

    public String getLocationName(int loc) {
        return appendLocationSuffix(getLocationBase(), loc);
    }

    /**
     * For example, name chat with LOCATION_CLIENT gives "chat Client"; ids 3 to 5 return the name
     * unchanged, and unknown ids are logged and also returned unchanged.
     */
    protected final String appendLocationSuffix(String name, int loc) {
        String result = name;
        switch (loc) {
        case LOCATION_PROPERTIES: {
            result += " Properties";
            break;
        }

        case LOCATION_CLIENT: {
            result += " Client";
            break;
        }

        case LOCATION_ZONE: {
            result += " Zone";
            break;
        }

        case LOCATION_UNSPECIFIED_3:
        case LOCATION_UNSPECIFIED_4:
        case LOCATION_UNSPECIFIED_5: {
            break;
        }

        default: {
            DebugLog.log("Invalid location id: " + loc, DebugLog.Level.ERROR, true);
            break;
        }
        }
        return result;
    }

    protected String getLocationBase() {
        return getSubdirectory();
    }

    /**
     * The default is bits 0, 3 and 4, i.e. 0x19; hasFlag is true when any bit of its argument is
     * set, so hasFlag(FLAG_BIT1 | FLAG_BIT3) is true and hasFlag(FLAG_BIT1) is false.
     */
    protected int getFlags() {
        return FLAG_BIT0 | FLAG_BIT3 | FLAG_BIT4;
    }

    public final boolean hasFlag(int flag) {
        return 0 != (getFlags() & flag);
    }

    public boolean isDebug() {
        // Uses this instance's monitor, not lock; the first successful read is cached, including
        // FALSE when the field is missing, while a non-Boolean value throws before caching and is
        // retried next call.
        synchronized (this) {
            if (null == cachedDebug) {
                final Object result = readStaticField("isDEBUG");
                cachedDebug = (null != result) ? (Boolean) result : Boolean.FALSE;
            }
        }
        return cachedDebug.booleanValue();
    }

    /**
     * Tries the service key, then the URLQC key, then a fixed help address; api must be non-null
     * because it is always queried once the first key yields nothing, and a malformed descriptor
     * also falls through to the fixed address.
     */
    public final URL getUrl(BaseAPI api, int loc, int type) {
        final String key = getUrlKey(loc, type);
        String descriptor = null;
        if (null != key) {
            descriptor = api.getURL(key);
        }
        if (null == descriptor) {
            DebugLog.log("Cannot find url descriptor: " + key, DebugLog.Level.WARNING, true);

            descriptor = api.getURL("URLQC"); // fallback
        }

        URL url = null;
        if (null != descriptor) {
            try {
                url = new URL(descriptor);
            } catch (MalformedURLException e) {
                DebugLog.logException(e, DebugLog.Level.WARNING);
            }
        }
        if (null == url) {
            // fall back to the general help url if this service fails to specify one
            try {
                url = new URL("http://help.vendor.example");
            } catch (MalformedURLException e) {
                DebugLog.logException(e, DebugLog.Level.WARNING);
            }
        }
        return url;
    }

    /**
     * Only CONFIG_TYPE with LOCATION_ZONE yields a key, built from the third and fourth prefix
     * characters, e.g. PLCOMMON gives URLHCO; a prefix shorter than four characters throws inside
     * the try, is logged, and null is returned, which makes getUrl use its fallbacks.
     */
    protected String getUrlKey(int loc, int type) {
        if (type == CONFIG_TYPE) {
            if (loc == LOCATION_ZONE) {
                try {
                    String prefix = getPrefix();
                    return "URLH" + prefix.substring(2, 4);
                } catch (Exception e) {
                    DebugLog.logException(e, DebugLog.Level.ERROR);
                }
            } else {
                DebugLog.log("Unsupported location: " + loc,
                        DebugLog.Level.WARNING, true);
            }
        } else {
            DebugLog.log("Unknown type: " + type, DebugLog.Level.WARNING, true);
        }
        return null;
    }
}
