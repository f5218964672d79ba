package qnext.external.services.core.text.html.template;

/**
 * Text helpers for templates and HTML: token replacement, character masking and escaping.
 */
public final class TemplateFiller {

    private TemplateFiller() {
    }

    /**
     * Replaces every occurrence of each token by the value at the same index; a null value
     * replaces by an empty string.
     */
    public static String fill(String source, String[] tokens, String[] values) {
        // Tokens are replaced in order, so a value holding a later token is replaced again.
        // Example: tokens {"$a", "$b"} and values {"$b", "x"} turn "$a" into "x". values must be
        // at least as long as tokens.
        if (null == source) {
            return null;
        }
        String result = source;
        for (int i = 0; i < tokens.length; i++) {
            result = result.replace(tokens[i], null != values[i] ? values[i] : "");
        }
        return result;
    }

    /**
     * Replaces each character found in the vocabulary by the mask character.
     */
    public static String fill(String source, char[] vocabulary, char mask) {
        if (null == source) {
            return null;
        }
        String result = source;
        // Example: fill("a1b2", {'1', '2'}, '*') gives "a*b*".
        for (int i = 0; i < vocabulary.length; i++) {
            result = result.replace(vocabulary[i], mask);
        }
        return result;
    }

    /**
     * Escapes the HTML special characters &amp; &lt; &gt; &quot; and '.
     */
    public static String escape(String text) {
        if (null == text) {
            return null;
        }
        // The extra 16 leaves room for a few entities before the builder grows.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            // Each character is looked at once, so one call never escapes its own entities.
            // Escaping twice turns "&" into "&amp;amp;".
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            // The apostrophe gets a numeric reference.
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escapeText(String text) {
        return escape(text);
    }

    /**
     * Keeps only the characters whose code lies between low and high, both included.
     */
    public static String filterChars(String text, int low, int high) {
        if (null == text) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Compares UTF-16 units. Example: filterChars("aé1", 32, 126) gives "a1". With low
            // above high the result is empty.
            if (c >= low && c <= high) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
