package qnext.external.services.irc.qnext.text;

import qnext.external.services.lib.external.util.text.Replacer;

/**
 * Text search helpers of the chat: plain search with case and whole-word options, and
 * replacement of several terms at once.
 */
public final class TextSearch {

    private TextSearch() {
    }

    /**
     * Index of the first (direction 0) or last (any other direction) occurrence of the term in the
     * text, or -1. With wholeWord, only occurrences not touching a letter or digit count.
     */
    public static int indexOf(String text, String term, boolean matchCase, boolean wholeWord, int direction) {
        if (false == matchCase) {
            text = text.toLowerCase();
            term = term.toLowerCase();
        }
        // An empty term gives 0 going forward and text.length() going backward.
        int index = (0 == direction) ? text.indexOf(term) : text.lastIndexOf(term);
        // A rejected match moves the search by one character. For "scat cat" and "cat", forward:
        // index 1 is rejected because 's' comes before it, and the search from 2 finds 5, which is
        // accepted.
        while (index >= 0 && wholeWord && false == isWholeWord(text, index, term.length())) {
            // Backward, a rejected match at 0 leaves nothing before it, so the result is -1.
            if (0 == direction) index = text.indexOf(term, index + 1);
            else index = (index > 0) ? text.lastIndexOf(term, index - 1) : -1;
        }
        return index;
    }

    /**
     * A boundary is the text's start or end, or any character that is not a letter or digit. An
     * underscore or an apostrophe counts as a boundary.
     */
    private static boolean isWholeWord(String text, int start, int length) {
        int end = start + length;
        return (start == 0 || false == Character.isLetterOrDigit(text.charAt(start - 1)))
            && (end >= text.length() || false == Character.isLetterOrDigit(text.charAt(end)));
    }

    /**
     * Replaces each term by the value at the same index; with matchCase false the terms are found
     * in any case.
     */
    public static String replaceAll(String text, String[] terms, String[] values, boolean matchCase) {
        // With matchCase the work is done by Replacer, which also leaves empty terms alone.
        if (matchCase) return Replacer.replace(text, terms, values);
        // Terms are applied in turn, so a later term can match an earlier value. Terms {"a","b"}
        // with values {"b","c"} turn "a" into "c".
        for (int i = 0; i < terms.length; i++) {
            StringBuffer result = new StringBuffer();
            int start = 0;
            // An empty term is skipped; it would match at every position without moving start. The
            // search resumes after the match, so an inserted value is not scanned again by the
            // same term.
            for (int at; terms[i].length() > 0
                && (at = text.toLowerCase().indexOf(terms[i].toLowerCase(), start)) >= 0; start = at
                + terms[i].length())
                result.append(text, start, at).append(values[i]);
            text = result.append(text.substring(start)).toString();
        }
        return text;
    }
}
