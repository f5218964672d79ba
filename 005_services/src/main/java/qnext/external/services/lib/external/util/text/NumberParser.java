package qnext.external.services.lib.external.util.text;

/**
 * Number parsing with a default.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The number in the text, or the default when the text is null or not a number. */
    public static int parseInt(String text, int defaultValue) {
        if (null == text) {
            return defaultValue;
        }
        try {
            // Spaces around the number are trimmed: " 42 " gives 42; "4.2" or "3000000000" (beyond
            // int) gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
