package qnext.external.services.lib.external.util;

/**
 * Checks names of files and folders.
 */
public final class NameUtil {

    private static final String INVALID = "\\/:*?\"<>|";

    private NameUtil() {
    }

    /** A non-blank name without path separators, wildcards or control characters, not "." or "..". */
    public static boolean isValidName(String name) {
        // trim also removes control characters, so a name made only of spaces or tabs counts as
        // blank.
        if (null == name || name.trim().length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // c < ' ' rejects every control character, such as tab and newline.
            if (c < ' ' || INVALID.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
