package qnext.external.services.lib.external.util;

/**
 * Tells which operating system the program runs on.
 */
public final class Platform {

    private Platform() {
    }

    public static boolean isWindows() {
        // A missing property gives "", so the answer is false rather than an exception.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
