/*
 * Finds search text in a Swing text component, either literally in chunks or as a regular
 * expression, then selects the match or moves the caret to it. position, direction and searchText
 * come from AbstractTextSearch. A position of -1 means there is no current search, and direction 0
 * searches forward while any other value searches backward. Each hit stores the match bounds in
 * selectionStart and selectionEnd and sets position past the match in the search direction, so
 * repeated calls step from match to match. selectMatch and moveCaretToMatch act only on those
 * stored bounds.
 */
package qnext.external.services.irc.qnext.text.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.qnext.text.TextSearch;
import qnext.external.services.lib.external.util.Platform;

public final class TextComponentSearch extends AbstractTextSearch {

    private final JTextComponent component;
    private final Document document;
    /**
     * Number of characters read per step of the literal search; each full step advances by this
     * amount less the term length.
     */
    private static final int CHUNK_SIZE = 1000;
    /**
     * Set on Windows, where findRegex subtracts carriage returns from its offsets.
     */
    private static final boolean ADJUST_CR;

    static {
        ADJUST_CR = Platform.isWindows();
    }

    /**
     * Bounds of the last match, set by find and findRegex and used for the selection.
     */
    private int selectionStart;
    private int selectionEnd;
    private Pattern pattern;
    private Matcher matcher;

    public TextComponentSearch(JTextComponent component) {
        this.component = component;
        document = component.getDocument();
    }

    @Override
    public void selectMatch() {
        // -1 means no search has run, or the last one ended on a bad location.
        if (position == -1) {
            return;
        }
        try {
            // Placing the caret at the start and then moving it to the end selects the range.
            // Offsets outside the document raise IllegalArgumentException, which is reported as a
            // warning.
            component.setCaretPosition(selectionStart);
            component.moveCaretPosition(selectionEnd);
            component.getCaret().setSelectionVisible(true);
        } catch (IllegalArgumentException ex) {
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.WARNING);
        }
    }

    @Override
    public void moveCaretToMatch() {
        if (position == -1) {
            return;
        }
        try {
            component.setCaretPosition(selectionStart);
        } catch (IllegalArgumentException ex) {
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.WARNING);
        }
    }

    @Override
    public boolean find(boolean match_case, boolean match_word) {
        if (direction == 0) {
            return searchForward(match_case, match_word);
        } else {
            return searchBackward(match_case, match_word);
        }
    }

    /**
     * Example: a 2500-character document and a 5-character term, starting from 0. It reads 999
     * characters at 0, then at 995, then at 1990, where the last chunk shrinks to 510. A hit at
     * index 10 of the first chunk sets the selection to 10–15 and position to 15, so the next call
     * starts after the match.
     */
    private boolean searchForward(boolean match_case, boolean match_word) {
        int documentLength = document.getLength();
        int searchLength = searchText.length();
        if (position == -1) {
            position = 0;
        }
        int chunkSize;
        int index;
        int start = position;
        while (true) {
            if (position + CHUNK_SIZE > documentLength) {
                chunkSize = documentLength - position;
            } else {
                // Full chunks step by CHUNK_SIZE minus the search length, e.g. 995 characters for a
                // 5-character term; each reads on past its end by the term's length less one, so a
                // match across the step is found.
                chunkSize = CHUNK_SIZE - searchLength;
            }
            try {
                String chunk = component.getText(position,
                        Math.min(chunkSize + Math.max(0, searchLength - 1), documentLength - position));
                index = TextSearch.indexOf(chunk, searchText, match_case, match_word, direction);
                if (index != -1) {
                    position += index + searchLength;
                    selectionStart = position - searchText.length();
                    selectionEnd = position;
                    return true;
                }
                position += chunkSize;
            } catch (BadLocationException ble) {
                ErrorReporter.report(ble, ErrorReporter.ErrorLevel.WARNING);
                // A bad location ends the search with position -1, so the next call starts again
                // from the document start.
                position = -1;
                break;
            }
            if (position >= documentLength) {
                break;
            }
        }
        // When nothing is found, position returns to where this call began, so a failed search
        // leaves it where it was.
        if (position >= document.getLength()) {
            position = start;
        }
        return false;
    }

    /**
     * Mirrors searchForward: it starts at the end when position is -1 and walks back in steps. A
     * hit sets position to the match start, so the next backward call searches only the text
     * before it.
     */
    private boolean searchBackward(boolean match_case, boolean match_word) {
        int documentLength = document.getLength();
        int searchLength = searchText.length();
        if (position == -1) {
            position = documentLength;
        }
        int chunkSize;
        int index;
        int start = position;
        while (true) {
            if (position - CHUNK_SIZE < 0) {
                chunkSize = position;
            } else {
                chunkSize = CHUNK_SIZE - searchLength;
            }
            try {
                // The chunk is taken from the text just before position, reaching back past the
                // step by the term's length less one, so the index counts from there.
                int from = Math.max(0, position - chunkSize - Math.max(0, searchLength - 1));
                String chunk = component.getText(from, position - from);
                index = TextSearch.indexOf(chunk, searchText, match_case, match_word, direction);
                if (index != -1) {
                    // Example: document length 2500, term length 5, position 2500. Then from =
                    // 2500 - 995 - 4 = 1501 and 999 characters are read. A hit at index 20 gives
                    // position 1521 and a selection of 1521–1526.
                    position = from + index;
                    selectionStart = position;
                    selectionEnd = position + searchText.length();
                    return true;
                }
                position -= chunkSize;
            } catch (BadLocationException ble) {
                ErrorReporter.report(ble, ErrorReporter.ErrorLevel.WARNING);
                position = -1;
                break;
            }
            if (position <= 0) {
                break;
            }
        }
        // As in the forward search, finding nothing restores the starting position.
        if (position <= 0) {
            position = start;
        }
        return false;
    }

    /**
     * Reads the full text and compiles the pattern on every call. An invalid pattern or empty text
     * returns false without changing position.
     */
    @Override
    public boolean findRegex(boolean matchCase) {
        String text = component.getText();
        if (text.length() == 0) {
            return false;
        }
        int flags = 0;
        if (false == matchCase) {
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        try {
            pattern = Pattern.compile(searchText, flags);
        } catch (PatternSyntaxException pe) {
            return false;
        }
        String subText;

        if (direction == 0) {
            if (position == -1) {
                position = 0;
            }
            // Match offsets are relative to the substring, so position is added to them; position
            // itself stays in the unadjusted offsets of the full text.
            subText = text.substring(position);
            matcher = pattern.matcher(subText);
            if (matcher.find()) {
                selectionEnd = position + matcher.end();
                selectionStart = position + matcher.start();
                position = selectionEnd;
                if (ADJUST_CR) {
                    // the selection offsets must not count the '\r' characters before the match
                    selectionStart -= countCarriageReturns(text, selectionStart);
                    selectionEnd -= countCarriageReturns(text, selectionEnd);
                }
                return true;
            }
        } else {
            if (position == -1) {
                position = text.length();
            }
            subText = text.substring(0, position);
            matcher = pattern.matcher(subText);
            // Takes the last match in the text before position, and a hit sets position to that
            // match's start for the next backward step.
            int[] start_stop = lastMatch(matcher);
            if (start_stop != null) {
                selectionEnd = start_stop[1];
                selectionStart = start_stop[0];
                position = selectionStart;
                if (ADJUST_CR) {
                    selectionStart -= countCarriageReturns(subText, selectionStart);
                    selectionEnd -= countCarriageReturns(subText, selectionEnd);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the '\r' characters before index. For example, "a\r\nb" with index 3 gives 1, which
     * turns offset 3 into 2.
     */
    private static final int countCarriageReturns(String s, int index) {
        int count = 0;
        int pos = -1;
        while ((pos = s.indexOf(13, pos + 1)) != -1) {
            if (pos < index) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Runs find to the end and keeps the last hit's start and end, or returns null when there was
     * no hit. The hits come from a left-to-right scan, so they do not overlap.
     */
    private static int[] lastMatch(Matcher m) {
        int start = 0;
        int end = 0;
        boolean matches = false;
        while (m.find()) {
            matches = true;
            start = m.start();
            end = m.end();
        }
        if (matches) {
            return new int[]{start, end};
        }
        return null;
    }
}
