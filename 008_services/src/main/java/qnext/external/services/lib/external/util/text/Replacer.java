package qnext.external.services.lib.external.util.text;

/**
 * Plain text replacement, without regular expressions.
 */
public final class Replacer {

    private Replacer() {
    }

    /**
     * Replaces every occurrence of pattern in text by replacement.
     */
    public static String replace(String text, String pattern, String replacement) {
        // A null text, a null pattern or an empty pattern returns the text unchanged. An empty
        // pattern would match without ever advancing.
        if (null == text || null == pattern || 0 == pattern.length()) return text;
        StringBuffer result = new StringBuffer();
        int start = 0;
        // Matches do not overlap: replace("aaa", "aa", "b") gives "ba".
        for (int i; (i = text.indexOf(pattern, start)) >= 0; start = i + pattern.length())
            result.append(text, start, i).append(replacement);
        return result.append(text.substring(start)).toString();
    }

    /**
     * Replaces each pattern in turn by the replacement at the same index.
     */
    public static String replace(String text, String[] patterns, String[] replacements) {
        // replacements needs at least as many entries as patterns. Each pattern also sees the
        // output of the earlier ones.
        for (int i = 0; i < patterns.length; i++) text = replace(text, patterns[i], replacements[i]);
        return text;
    }

    /**
     * Turns every slash and backslash of the path into the separator.
     */
    public static String normalizeSeparators(String path, String separator) {
        // Backslashes become slashes first, then every slash becomes the separator. With "\\",
        // "a\\b/c" gives "a\\b\\c".
        return replace(replace(path, "\\", "/"), "/", separator);
    }
}
