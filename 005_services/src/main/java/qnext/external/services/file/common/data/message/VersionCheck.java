package qnext.external.services.file.common.data.message;

/**
 * Compares the versions of the two sides of a session.
 */
public final class VersionCheck {

    /**
     * Only these two values are ever returned.
     */
    public static final int COMPATIBLE = 6;
    public static final int INCOMPATIBLE = 0;

    private VersionCheck() {
    }

    /**
     * Versions with the same major number (the part before the first dot) work together: 6;
     * else, or when one is missing, 0.
     */
    public static int compare(String serverVersion, String clientVersion) {
        if (null == serverVersion || null == clientVersion) {
            return INCOMPATIBLE;
        }
        return major(serverVersion).equals(major(clientVersion)) ? COMPATIBLE : INCOMPATIBLE;
    }

    private static String major(String version) {
        int dot = version.indexOf('.');
        // Trimmed, so " 2.0" and "2.1" match. A version without a dot is its own major, so "2"
        // matches "2.5".
        return (dot < 0 ? version : version.substring(0, dot)).trim();
    }
}
