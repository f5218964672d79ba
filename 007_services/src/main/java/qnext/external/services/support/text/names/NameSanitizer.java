package qnext.external.services.support.text.names;

/**
 * Makes a name safe for use as a file name.
 */
public final class NameSanitizer {

    private NameSanitizer() {
    }

    /**
     * Replaces each character that is not a letter, digit, '-' or '.' by the replacement and cuts
     * the result to maxLen characters; a minLen above 0 pads it with the replacement.
     */
    public static String sanitize(String name, int minLen, int maxLen, char replacement) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; null != name && i < name.length(); i++) {
            char c = name.charAt(i);
            // isLetterOrDigit accepts any Unicode letter, not only ASCII; e.g. "a b/c" with '_'
            // gives "a_b_c".
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '.' ? c : replacement);
        }
        while (sb.length() < minLen) {
            sb.append(replacement);
        }
        // A negative maxLen means no limit. Padding runs first, so a minLen above maxLen is cut
        // back to maxLen.
        if (maxLen >= 0 && sb.length() > maxLen) {
            sb.setLength(maxLen);
        }
        return sb.toString();
    }
}
