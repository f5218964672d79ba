package qnext.external.services.lib.external.util.text;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** Every occurrence of from replaced by to (null values leave the text as it is). */
    public static String replace(String text, String from, String to) {
        // An empty from is refused because String.replace would insert to between every character:
        // "ab" with "" and "-" gives "-a-b-".
        if (null == text || null == from || from.length() == 0 || null == to) {
            return text;
        }
        return text.replace(from, to);
    }
}
