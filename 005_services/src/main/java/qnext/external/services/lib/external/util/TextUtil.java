package qnext.external.services.lib.external.util;

/**
 * Text helpers.
 */
public final class TextUtil {

    private static final String UNSAFE = "\\/:*?\"<>|";

    private TextUtil() {
    }

    /**
     * A safe file name: characters not allowed in file names (and control characters) become the
     * replacement, and the text is cut to maxLength (from start, or from 0 when start is -1).
     */
    public static String sanitize(String name, int start, int maxLength, char replacement) {
        // A start of 0, -1 or beyond the text keeps the whole name; a null name throws.
        String text = (start > 0 && start < name.length()) ? name.substring(start) : name;
        StringBuffer out = new StringBuffer(text.length());
        // maxLength counts output characters: ("a:b", -1, 2, '_') gives "a_".
        for (int i = 0; i < text.length() && out.length() < maxLength; i++) {
            char c = text.charAt(i);
            out.append((c < ' ' || UNSAFE.indexOf(c) >= 0) ? replacement : c);
        }
        return out.toString();
    }
}
