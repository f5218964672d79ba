package qnext.external.services.irc.qnext.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4: modes shown as readable text.
 */
public class ModeNamesTest {

    @Test
    public void describesKnownAndUnknownModes() {
        String text = ChannelModeNames.getModeDescription("tkX");
        assertTrue(text, text.contains("t - only operators change the topic"));
        assertTrue(text, text.contains("k - key (password) needed"));
        assertTrue(text, text.endsWith("Unknown modes: X"));
        assertEquals("o - IRC operator", ServerModeNames.getModeName('o'));
        assertEquals("O - local operator", ServerModeNames.getModeName('O'));
        assertEquals("No modes", ChannelModeNames.getModeDescription(""));
    }
}
