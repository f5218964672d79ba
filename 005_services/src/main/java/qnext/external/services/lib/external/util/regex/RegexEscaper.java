package qnext.external.services.lib.external.util.regex;

import java.util.regex.Pattern;

/**
 * Makes text match itself literally inside a regular expression.
 */
public final class RegexEscaper {

    private RegexEscaper() {
    }

    public static String escape(String text) {
        // Wraps the text as a literal quote block, so characters such as . or * match only
        // themselves.
        return Pattern.quote(text);
    }
}
