package qnext.external.services.core.log;

import java.util.Collection;
import java.util.Enumeration;

/**
 * Shared log of the services: messages at or above WARNING go to the standard error stream,
 * DEBUG only when the system property "services.debug" is true. Settings are system properties.
 */
public final class Log {

    public enum LogLevel { DEBUG, WARNING, ERROR, FATAL }

    /**
     * Read once, when the class loads. Setting the property later changes nothing.
     */
    private static final boolean DEBUG = Boolean.getBoolean("services.debug");

    private Log() {
    }

    public static void log(String message, LogLevel level, boolean important) {
        // Every level but DEBUG is printed. DEBUG needs the property or important set to true.
        if (LogLevel.DEBUG != level || DEBUG || important) {
            System.err.println("[services] " + level + ": " + message);
        }
    }

    public static void log(Throwable e) {
        log(e, LogLevel.ERROR);
    }

    public static void log(Throwable e, LogLevel level) {
        // Exceptions always print, since important is true.
        log(String.valueOf(e), level, true);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /**
     * The prefix (if any) followed by the items in brackets, separated by commas.
     */
    public static String format(String prefix, Collection items, int flags) {
        return join(prefix, null == items ? null : java.util.Collections.enumeration(items), flags);
    }

    /**
     * Example: join("Users", [a, b], 0) gives "Users[a, b]". Null items give "Users[]", and a null
     * prefix gives "[a, b]".
     */
    public static String join(String prefix, Enumeration items, int flags) {
        StringBuilder sb = new StringBuilder();
        if (null != prefix) {
            sb.append(prefix);
        }
        sb.append('[');
        while (null != items && items.hasMoreElements()) {
            sb.append(items.nextElement());
            if (items.hasMoreElements()) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }
}
