package qnext.external.services.irc.qnext.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.irc.LocalIrc.await;

import org.junit.Test;

import qnext.external.services.irc.LocalIrc;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcServer;
import qnext.external.services.irc.qnext.ChannelModeState;

/**
 * Modes shown as readable text; a channel's changed key and limit sent to the server.
 */
public class ModeNamesTest {

    @Test
    public void describesKnownAndUnknownModes() {
        // Each known letter gets its own line, and letters without a name are collected at the end
        // after "Unknown modes:".
        String text = ChannelModeNames.getModeDescription("tkX");
        assertTrue(text, text.contains("t - only operators change the topic"));
        assertTrue(text, text.contains("k - key (password) needed"));
        assertTrue(text, text.endsWith("Unknown modes: X"));
        // Server mode names are case-sensitive: 'o' and 'O' name different modes.
        assertEquals("o - IRC operator", ServerModeNames.getModeName('o'));
        assertEquals("O - local operator", ServerModeNames.getModeName('O'));
        assertEquals("No modes", ChannelModeNames.getModeDescription(""));
    }

    /**
     * The key and limit set by /mode are parsed into the state and then changed. applyModes must
     * send both, and the server's reply must show the new values.
     */
    @Test
    public void sendsChangedKeyAndLimit() throws Exception {
        LocalIrc irc = new LocalIrc();
        final IrcServer ann = new IrcServer("127.0.0.1", irc.port, null, "ann", null, null, null);
        ann.connect();
        await(() -> ann.isLoggedIn());
        ann.sendString("/join #k");
        await(() -> null != ann.getTarget("#k"));
        final IrcChannel channel = ann.getTarget("#k");
        channel.sendString("/mode #k +kl pass 10");
        // Waits for the server's echo of the mode change before parsing, so the state sees "pass"
        // and 10.
        await(() -> channel.getModes().contains("pass"));
        ChannelModeState state = new ChannelModeState(channel);
        state.parseModes();
        state.setKey("other");
        state.setLimit("20");
        state.applyModes();
        await(() -> channel.getModes().contains("other") && channel.getModes().contains("20"));
        ann.disconnect("bye");
        irc.stop();
    }
}
