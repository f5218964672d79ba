package qnext.external.services.lib.match.wildcard;

import java.util.regex.Pattern;

/**
 * Turns file name wildcards ("*.txt", "song?.mp3") into regular expressions.
 */
public final class WildcardPatterns {

    private WildcardPatterns() {
    }

    /**
     * Compiles the wildcard, case-insensitively: '*' matches any run of characters and '?' any
     * one character; everything else stands for itself.
     */
    public static Pattern compile(String wildcard) {
        StringBuffer regex = new StringBuffer();
        int start = 0;
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if ('*' == c || '?' == c) {
                // Literal runs are quoted so regex characters stand for themselves. "*.txt" gives
                // ".*\Q.txt\E", where the dot matches only a dot.
                if (i > start) regex.append(Pattern.quote(wildcard.substring(start, i)));
                regex.append('*' == c ? ".*" : ".");
                start = i + 1;
            }
        }
        if (wildcard.length() > start) regex.append(Pattern.quote(wildcard.substring(start)));
        // The pattern has no anchors. matcher(name).matches() tests the whole name; find() accepts
        // it anywhere. An empty wildcard matches only an empty name.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
