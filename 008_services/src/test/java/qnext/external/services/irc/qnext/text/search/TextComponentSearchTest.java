package qnext.external.services.irc.qnext.text.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Find text in the chat log: forward, backward, regular expression, across chunk
 * boundaries.
 */
public class TextComponentSearchTest {

    /**
     * Builds 2500 dots with the word written over them from position "at". The length stays 2500.
     */
    private static String log(int at, String word) {
        StringBuilder text = new StringBuilder();
        while (text.length() < 2500) text.append('.');
        return text.replace(at, at + word.length(), word).toString();
    }

    @Test
    public void findsForwardAndBackwardAcrossChunks() {
        // Starts of 993 to 995 put the end of the five-letter word at 998 to 1000; 1990 puts the
        // word just before 2000.
        for (int at : new int[] { 993, 994, 995, 1990 }) {
            JTextArea area = new JTextArea(log(at, "Hello"));
            TextComponentSearch search = new TextComponentSearch(area);
            search.setSearchText("hello");
            assertTrue("forward " + at, search.find(false, true));
            search.selectMatch();
            assertEquals(at, area.getSelectionStart());
            assertFalse(search.find(true, false));

            search = new TextComponentSearch(area);
            search.setSearchText("Hello");
            // Direction 1 searches backward, and the match must end at at + 5.
            search.setDirection(1);
            assertTrue("backward " + at, search.find(true, false));
            search.selectMatch();
            assertEquals(at + 5, area.getSelectionEnd());
        }
    }

    @Test
    public void findsRegularExpressions() {
        JTextArea area = new JTextArea("a1 b22 c333");
        TextComponentSearch search = new TextComponentSearch(area);
        search.setSearchText("[a-z]\\d+");
        // Each call moves on from the last match. Two forward calls reach "b22", and after turning
        // to direction 1 two calls reach "a1".
        assertTrue(search.findRegex(true));
        assertTrue(search.findRegex(true));
        search.selectMatch();
        assertEquals("b22", area.getSelectedText());
        search.setDirection(1);
        assertTrue(search.findRegex(true));
        assertTrue(search.findRegex(true));
        search.selectMatch();
        assertEquals("a1", area.getSelectedText());
        // An invalid pattern makes findRegex return false rather than throw.
        search.setSearchText("(");
        assertFalse(search.findRegex(true));
    }
}
