package qnext.external.services.gtc;

/**
 * Log and settings of the group text chat. The first argument of each call is the area of the
 * code that logs. Warnings and errors go to the standard error stream; plain messages only when
 * the system property "gtc.debug" is true. Settings are system properties named "gtc.<key>".
 */
public final class GtcLog
{
    /**
     * Read once, when the class loads. Setting the property later changes nothing.
     */
    private static final boolean DEBUG = Boolean.getBoolean("gtc.debug");

    private GtcLog()
    {
    }

    private static void write(String level, int area, String message)
    {
        // Example: write("WARNING", 12, "x") prints "[gtc 12] WARNING: x".
        System.err.println("[gtc " + area + "] " + level + ": " + message);
    }

    public static void log(int area, String message)
    {
        log(area, message, false);
    }

    public static void log(int area, String message, boolean important)
    {
        // Plain messages need debug or important. The other levels ignore important.
        if (DEBUG || important)
            write("INFO", area, message);
    }

    public static void log(int area, Throwable e)
    {
        logException(area, e);
    }

    public static void trace(int area, String message)
    {
        log(area, message, false);
    }

    public static void logMessage(int area, String message, boolean important)
    {
        log(area, message, important);
    }

    public static void warn(int area, String message, boolean important)
    {
        // Warnings always print; important has no effect.
        write("WARNING", area, message);
    }

    public static void logWarning(int area, String message, boolean important)
    {
        warn(area, message, important);
    }

    public static void report(int area, String message, boolean important)
    {
        // Always printed as ERROR, whatever important says.
        write("ERROR", area, message);
    }

    public static void logError(int area, String message, boolean important)
    {
        write("ERROR", area, message);
    }

    public static void logError(int area, Throwable e)
    {
        logException(area, e);
    }

    public static void logException(int area, Throwable e)
    {
        write("ERROR", area, String.valueOf(e));
        // The stack trace is printed only in debug.
        if (DEBUG)
            e.printStackTrace();
    }

    /**
     * Calls that touch Swing must come from the event thread.
     */
    public static void checkState()
    {
        // Checked only in debug, and it only warns.
        if (DEBUG && !javax.swing.SwingUtilities.isEventDispatchThread())
            write("WARNING", 0, "called outside the event thread");
    }

    public static void flush()
    {
        System.err.flush();
    }

    public static long getLong(String key, long defaultValue)
    {
        // Example: getLong("timeout", 30) reads the property "gtc.timeout". A missing or
        // non-numeric value gives 30.
        return Long.getLong("gtc." + key, defaultValue).longValue();
    }

    public static String getString(String key, String defaultValue)
    {
        return System.getProperty("gtc." + key, defaultValue);
    }
}
