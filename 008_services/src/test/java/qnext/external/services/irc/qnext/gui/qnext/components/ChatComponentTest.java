package qnext.external.services.irc.qnext.gui.qnext.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.qnext.skin.Skin;
import com.qnext.spellchecker.SpellChecker;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import qnext.external.services.irc.qnext.misc.BrowserUrlOpener;
import qnext.external.services.irc.qnext.misc.EmoticonIcons;
import qnext.services.api.BaseAPI;

/**
 * The input line is spell checked, with suggestions; the log shows emoticons from
 * the host and opens links through it.
 */
public class ChatComponentTest {

    private final List<String> opened = new ArrayList<String>();

    /**
     * The host stub records every URL it is asked to open, so the link test can check the exact
     * address that reached the browser.
     */
    private final BaseAPI api = new BaseAPI(null, "ann") {
        public boolean activateBrowser(String url) {
            opened.add(url);
            return true;
        }
    };

    /**
     * The component is built on the event thread, and the one-element array carries it out of the
     * lambda.
     */
    private ChatComponent chat() throws Exception {
        final ChatComponent[] chat = new ChatComponent[1];
        SwingUtilities.invokeAndWait(() -> chat[0] = new ChatComponent(false, new Skin(), new SpellChecker(),
            new EmoticonIcons(api.getEmoticonManager()), new BrowserUrlOpener(api), e -> { }));
        return chat[0];
    }

    private static Color colorAt(StyledDocument document, int offset) {
        return StyleConstants.getForeground(document.getCharacterElement(offset).getAttributes());
    }

    @Test
    public void marksMisspeltWordsAfterSpace() throws Exception {
        ChatComponent chat = chat();
        final StyledDocument document = (StyledDocument) chat.getTextComponent().getDocument();
        // Offsets in this text: 1 is in "hello", 7 in "wrld", 12 in "thanks'" and 20 in "irc".
        String text = "hello wrld thanks' irc ";
        for (int i = 0; i < text.length(); i++) {
            final String c = text.substring(i, i + 1);
            SwingUtilities.invokeAndWait(() -> {
                try {
                    document.insertString(document.getLength(), c, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Waits 300 ms after each space, which is where the test expects a typed word to be
            // checked.
            Thread.sleep(c.equals(" ") ? 300 : 0);
        }
        // An empty task waits for everything already queued on the event thread, such as the
        // colouring, before colours are read.
        SwingUtilities.invokeAndWait(() -> { });
        // Only "wrld" may carry the error colour. The word with a trailing apostrophe and the
        // short word must keep the normal colour.
        Color error = colorAt(document, 7);
        assertFalse(colorAt(document, 1).equals(error));
        assertEquals(colorAt(document, 1), colorAt(document, 12));
        assertEquals(colorAt(document, 1), colorAt(document, 20));
        chat.close();
    }

    /**
     * Searches depth first for the first popup menu that is showing, and returns null when none
     * is.
     */
    private static javax.swing.JPopupMenu popup(java.awt.Container in) {
        for (java.awt.Component c : in.getComponents()) {
            if (c instanceof javax.swing.JPopupMenu && c.isShowing()) return (javax.swing.JPopupMenu) c;
            if (c instanceof java.awt.Container && null != popup((java.awt.Container) c)) return popup((java.awt.Container) c);
        }
        return null;
    }

    @Test
    public void suggestsAndReplacesWords() throws Exception {
        final ChatComponent chat = chat();
        final javax.swing.JFrame frame = new javax.swing.JFrame();
        final javax.swing.JPopupMenu[] menu = new javax.swing.JPopupMenu[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(chat);
            frame.setSize(500, 300);
            frame.setVisible(true);
            chat.getTextComponent().setText("hello wrld ok");
        });
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Offset 8 lies inside "wrld". A right-button release there, with the
                // popup-trigger flag set, should open the suggestion menu.
                java.awt.Rectangle at = chat.getTextComponent().modelToView(8);
                for (java.awt.event.MouseListener l : chat.getTextComponent().getMouseListeners())
                    l.mouseReleased(new MouseEvent(chat.getTextComponent(), MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y + 2, 1,
                        true, MouseEvent.BUTTON3));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The popup may sit in any window, so every window is searched and the first menu
            // found is kept.
            for (java.awt.Window w : java.awt.Window.getWindows()) if (null == menu[0]) menu[0] = popup(w);
        });
        // The first suggestion, nearest first, is "world".
        javax.swing.JMenuItem world = null;
        // Only items with a "node" client property are suggestions; any other entries are skipped.
        for (java.awt.Component c : menu[0].getComponents())
            if (null == world && null != ((javax.swing.JComponent) c).getClientProperty("node")) world = (javax.swing.JMenuItem) c;
        final javax.swing.JMenuItem first = world;
        SwingUtilities.invokeAndWait(() -> first.doClick());
        assertEquals("hello world ok", chat.getTextComponent().getText());
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        chat.close();
    }

    @Test
    public void showsEmoticonsAndOpensLinks() throws Exception {
        final ChatComponent chat = chat();
        // The line holds an address without a scheme and an emoticon.
        SwingUtilities.invokeAndWait(() -> chat.appendLine("<bob> see www.example.org :) ok"));
        StyledDocument log = chat.getLog().getStyledDocument();
        String text = log.getText(0, log.getLength());
        AttributeSet smile = log.getCharacterElement(text.indexOf(":)")).getAttributes();
        assertNotNull(StyleConstants.getIcon(smile));
        final int link = text.indexOf("example");
        // The log needs a size and a layout before modelToView can give a position for the link
        // text.
        SwingUtilities.invokeAndWait(() -> {
            chat.setSize(400, 200);
            chat.doLayout();
            chat.getLog().setSize(400, 200);
            try {
                java.awt.Rectangle at = chat.getLog().modelToView(link);
                for (java.awt.event.MouseListener l : chat.getLog().getMouseListeners())
                    l.mouseClicked(new MouseEvent(chat.getLog(), MouseEvent.MOUSE_CLICKED, 0, 0, at.x + 1, at.y + 1, 1,
                        false));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("[http://www.example.org]", opened.toString());
        chat.close();
    }
}
