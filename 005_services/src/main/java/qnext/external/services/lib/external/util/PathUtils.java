package qnext.external.services.lib.external.util;

/**
 * Path text helpers.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** Replaces both kinds of separators ('/' and '\\') by the given one. */
    public static String convertSeparators(String path, char separator) {
        // Null stays null. For example, "a/b\\c" with '/' gives "a/b/c".
        return (null == path) ? null : path.replace('/', separator).replace('\\', separator);
    }
}
