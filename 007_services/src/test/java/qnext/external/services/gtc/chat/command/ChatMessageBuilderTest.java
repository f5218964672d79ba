package qnext.external.services.gtc.chat.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.chat.ChatRoom;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.services.api.ServiceAPI;

/**
 * The command parser and HTML scrubbing that every chat line goes through, on the room's own
 * resources and users (Ann, Bob and two users named Jo).
 */
public class ChatMessageBuilderTest {

    private ChatMessageBuilder builder;
    private final GtcItem ann = new GtcItem(2, "Ann", true);
    private final GtcItem bob = new GtcItem(3, "Bob", false);

    @Before
    public void setUp() throws GtcException {
        ChatRoom room = new ChatRoom(new GtcMessageHandler() {
            public void sendPackets(GtcItem to, GtcPacket[] packets) {
            }
        }, new ServiceAPI(null, "Ann"));
        room.addUser(ann);
        room.addUser(bob);
        // A second user with the same nick lets a quoted "Jo" match two users, which the ambiguity
        // error needs.
        room.addUser(new GtcItem(4, "Jo", false));
        room.addUser(new GtcItem(5, "Jo", false));
        builder = new ChatMessageBuilder(room.getResources(), room);
    }

    private ChatCommand first(String line) {
        // The sender is always Ann; only the first command of the returned list is checked.
        return (ChatCommand) builder.parse(line, ann).get(0);
    }

    /**
     * A bad command yields no send: it comes back as a NONE command addressed only to the sender,
     * with the message in its text.
     */
    private void assertError(String line, String message) {
        ChatCommand c = first(line);
        assertEquals(ChatCommand.NONE, c.getType());
        assertEquals(ann, c.getTargets().get(0));
        assertTrue(c.getFormattedText(), c.getFormattedText().contains("Error occurred: " + message));
    }

    @Test
    public void scrubsHtmlAndLinksWords() {
        // Kept tags, a script block, a bare host name, a mail address and an emoticon all in one
        // line, so the scrubbing and linking run together.
        ChatCommand c = first("<b>bold</b> <script>alert(1)</script><i>it</i> www.example.com ann@example.org :)");
        assertEquals(ChatCommand.SEND, c.getType());
        String html = c.getFormattedText();
        assertTrue(html, html.contains("<b>bold</b>") && html.contains("<i>it</i>"));
        assertFalse(html, html.contains("script") || html.contains("alert"));
        assertTrue(html, html.contains("href=\"http://www.example.com\"") && html.contains("href=\"mailto:ann@example.org\""));
        assertTrue(html, html.contains("emoticonid=smile"));
    }

    @Test
    public void whisperResolvesTargetsAndGivesFeedback() {
        // Targets may be given by id (3) or by quoted nick ("Ann"), comma separated; the whisper
        // comes first, then the sender's feedback.
        List result = builder.parse("/msg 3,\"Ann\" psst", ann);
        ChatCommand whisper = (ChatCommand) result.get(0);
        assertEquals(ChatCommand.MSG, whisper.getType());
        assertEquals(2, whisper.getTargets().size());
        assertTrue(whisper.getFormattedText().contains("Ann whispers"));
        ChatCommand feedback = (ChatCommand) result.get(1);
        assertEquals(ann, feedback.getTargets().get(0));
        // The feedback names the targets in the order they were given.
        assertTrue(feedback.getFormattedText(), feedback.getFormattedText().contains("You whisper to Bob,Ann"));
    }

    @Test
    public void commandsHaveTheirTypes() {
        assertEquals(ChatCommand.ME, first("/me waves").getType());
        assertTrue(first("/me waves").getFormattedText().contains("Ann waves"));
        ChatCommand nick = first("/nick Annie");
        assertEquals(ChatCommand.NICK, nick.getType());
        assertEquals("Annie", nick.getText().getNick());
        assertEquals(ChatCommand.CLEAR, first("/clear").getType());
        assertEquals(ann, first("/clear").getTargets().get(0));
        // An empty line produces no command at all.
        assertTrue(builder.parse("", ann).isEmpty());
    }

    @Test
    public void helpStylesEachCommandLineByItsOwnStyle() {
        String help = first("/help").getFormattedText();
        assertEquals(ChatCommand.HELP, first("/help").getType());
        // The 60 characters before each command name hold its line's style; the last colour in
        // each must differ.
        String me = help.substring(help.indexOf("/me") - 60, help.indexOf("/me"));
        String msg = help.substring(help.indexOf("/msg") - 60, help.indexOf("/msg"));
        assertFalse(me.substring(me.lastIndexOf("color")).equals(msg.substring(msg.lastIndexOf("color"))));
    }

    @Test
    public void badCommandsGiveTheirErrors() {
        assertError("/msg", "No one to whisper to!");
        assertError("/msg 3", "No whisper message specified!");
        // The quote is never closed.
        assertError("/msg \"Bob hi", "Wrong format of whisper command!");
        // No user has id 99.
        assertError("/msg 99 hi", "No valid users to whisper to!");
        // Both users named Jo match.
        assertError("/msg \"Jo\" hi", "There is more than one user with this nick!");
        assertError("/nick", "No nick specified!");
        assertError("/nick A$b", "Specified nick is illegal!");
        assertError("/me", "No emotion specified!");
    }
}
