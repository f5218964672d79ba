package qnext.external.services.gtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qnext.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.cell.EditableList;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.services.DefaultClient;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

/**
 * The chat zone as the launcher opens it: the server and two peers, Ann (the zone owner) and Bob,
 * over the in-process link; each test types into a client's own window.
 */
public class GtcZoneTest {

    protected static ZoneHost host;

    @BeforeClass
    public static void open() throws Exception {
        // Client 0 is Ann and client 1 is Bob, as the tests assume.
        System.setProperty("qnext.users", "Ann,Bob");
        // A port set from outside wins; otherwise 0. getBytes asks ZoneHost.getWebPort for the
        // port in use.
        System.setProperty("qnext.http.port", System.getProperty("qnext.http.port", "0"));
        // The folder keeps the same name across runs, so logs of earlier runs may already be
        // there.
        System.setProperty("qnext.account", new File(System.getProperty("java.io.tmpdir"), "gtc-test-account").getPath());
        host = ZoneHost.open("gtc", true);
        // No test starts before each peer lists both users.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return users(0).getSize() == 2 && users(1).getSize() == 2;
            }
        });
    }

    /** Both peers are welcomed and listed, sorted, with the owner marked. */
    @Test
    public void peersJoinTheRoom() throws Exception {
        assertTrue(history(1).contains("Welcome"));
        assertTrue(history(0).contains("Bob has joined the chat"));
        ListModel list = users(1);
        assertEquals("Ann", ((GtcItem) list.getElementAt(0)).getName());
        assertTrue(((GtcItem) list.getElementAt(0)).isOwner());
        assertFalse(((GtcItem) list.getElementAt(1)).isOwner());
    }

    /** A line reaches every peer; whisper, emote, help and errors go where they should. */
    @Test
    public void linesAndCommandsReachThePeers() throws Exception {
        type(0, "hello all");
        waitForText(1, "Ann: hello all");
        int bob = user(0, "Bob").getId();
        // /msg takes the numeric user id, not the nick.
        type(0, "/msg " + bob + " psst");
        waitForText(1, "psst");
        waitForText(0, "You whisper to Bob");
        type(1, "/me waves");
        waitForText(0, "Bob waves");
        type(1, "/help");
        waitForText(1, "/nick");
        // Help goes to the asking peer only.
        assertFalse(history(0).contains("/nick"));
        // An id of no user in the room is answered with an error to the sender.
        type(1, "/msg 12345 hi");
        waitForText(1, "Error occurred");
    }


    /** The /nick command renames for everyone, /clear empties the window, a leaving peer is announced. */
    @Test
    public void nickClearAndLeave() throws Exception {
        // All tests share one host, so the count is taken before the third peer joins.
        final int before = users(1).getSize();
        // The new peer becomes client 2.
        host.addClient("Cid", "", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both sides, Bob seeing Cid and Cid seeing Ann, before typing.
                return null != user(1, "Cid") && null != user(2, "Ann");
            }
        });
        type(2, "/nick Cyd");
        waitForText(0, "User Cid has changed the nick to Cyd");
        assertTrue(null != user(1, "Cyd"));
        type(2, "/clear");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // trim allows blank text left in the cleared document.
                return 0 == history(2).trim().length();
            }
        });
        // Leaving is simulated by removing the peer's thread on the server, by its id.
        host.server.threadRemoved(null, user(1, "Cyd").getId());
        waitForText(0, "User Cyd has left the chat");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list must be back to its size before Cid joined, so later tests see two
                // users again.
                return null == user(1, "Cyd") && before == users(1).getSize();
            }
        });
    }

    /** A browser guest joins as "Guest N", reads and posts by polling, gets emoticons. */
    @Test
    public void webGuestChats() throws Exception {
        String page = get("/", null);
        // The page starts the script with a negative user id and a session id that may be
        // negative.
        Matcher m = Pattern.compile("gtcStart\\((-\\d+), '(-?\\d+)'").matcher(page);
        assertTrue(page, m.find());
        String uid = m.group(1);
        String sid = m.group(2);
        waitForText(0, "has joined the chat");
        // The guest number may hold group separators, e.g. "Guest 1,024".
        Matcher guest = Pattern.compile("User (Guest [\\d,]+) has joined the chat").matcher(history(0));
        assertTrue(guest.find());
        // Each web request carries the uid and sid read from the page.
        String poll = "<packet class=\"client\" id=\"1\" time=\"0\" uid=\"" + uid + "\" sid=\"" + sid + "\">";
        // The packet travels URL-encoded in the query; the reply must hold the welcome and Ann in
        // the user list.
        String reply = get("/?message=" + URLEncoder.encode("<kgtc>" + poll + "<data count=\"20\"/></packet></kgtc>", "UTF-8"), null);
        assertTrue(reply, reply.contains("Welcome") && reply.contains("name=\"Ann\""));
        get("/?message=" + URLEncoder.encode("<kgtc>" + poll + "<text>hi from the web</text></packet></kgtc>", "UTF-8"), null);
        waitForText(0, guest.group(1) + ": hi from the web");
        type(1, "back to you");
        final String pollUrl = "/?message=" + URLEncoder.encode("<kgtc>" + poll + "<data count=\"20\"/></packet></kgtc>", "UTF-8");
        // Replies of all polls are kept, as the line may arrive in any of them.
        final StringBuilder polled = new StringBuilder();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return polled.append(get(pollUrl, null)).indexOf("back to you") >= 0;
            }
        });
        Emoticon smile = EmoticonManager.getInstance().get(0);
        // The served emoticon must match the stored bytes exactly.
        assertTrue(Arrays.equals(smile.getData(), getBytes("/?emoticonid=" + smile.getFilename())));
        // With uid -5 the session is not found, so the server answers that it expired.
        reply = get("/?message=" + URLEncoder.encode("<kgtc>" + poll.replace(uid, "-5") + "<data count=\"1\"/></packet></kgtc>", "UTF-8"), null);
        assertTrue(reply, reply.contains("Your session has expired"));
    }

    /** The page's script and style are served with their templates filled. */
    @Test
    public void webResourcesAreServed() throws Exception {
        // One-element array that get fills with the Content-Type header.
        String[] type = new String[1];
        String script = get("/embed.js", type);
        assertTrue(script.contains("TRACE_MODE = 'none';") && script.contains("function gtcPoll"));
        // startsWith allows a charset parameter after the type.
        assertTrue(type[0], type[0].startsWith("application/x-javascript"));
        get("/common_ex.css", type);
        assertEquals("text/css", type[0]);
    }

    /** The window renders allowed tags, links and emoticons, and drops scripts. */
    @Test
    public void windowRendersHtml() throws Exception {
        // One line mixes an allowed tag, a script, a bare host name and a smiley.
        type(1, "<b>bold</b> <script>alert(1)</script>see www.example.com :)");
        waitForText(0, "bold");
        String html = html(0);
        assertTrue(html, html.contains("<b>bold</b>") && html.contains("href=\"http://www.example.com\""));
        assertTrue(html, html.contains("emoticonid=smile") && !html.contains("alert"));
    }

    /** An emoticon this peer lacks is left blank, and the window still paints. */
    @Test
    public void unknownEmoticonPaints() throws Exception {
        type(1, "lacks <img src=\".?emoticonid=nosuch.png\"> here");
        waitForText(0, "lacks");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextPane pane = (JTextPane) component(0, "TextPane.History");
                // Paints off screen into an image; the test passes as long as painting throws
                // nothing.
                pane.paint(new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
    }

    /** An emoticon chosen from the menu goes into the command editor. */
    @Test
    public void emoticonMenuInserts() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            // Clicks run on the event thread, as Swing requires.
            public void run() {
                ((AbstractButton) component(0, "Button.Emoticon")).doClick();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != popup();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            // The first item must be the smile emoticon checked for below.
            public void run() {
                ((JMenuItem) popup().getComponent(0)).doClick();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((JTextPane) component(0, "TextEdit.Command")).getText().contains("emoticonid=smile");
            }
        });
    }

    /** A multi-line paste asks first; with "do not ask again" the answer is kept. */
    @Test
    public void multiLinePasteAsksFirst() throws Exception {
        // Two lines make the paste ask before sending.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("first pasted\nsecond pasted"), null);
        final Runnable paste = new Runnable() {
            public void run() {
                ((JTextPane) component(1, "TextEdit.Command")).getActionMap().get("gtc-paste").actionPerformed(null);
            }
        };
        // Posted without waiting so the test thread stays free to find and answer the question.
        SwingUtilities.invokeLater(paste);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != question();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Ticks "do not ask again", then presses the first button found, which must send
                // the text.
                Container dialog = question();
                ((JCheckBox) find(dialog, JCheckBox.class)).setSelected(true);
                ((JButton) find(dialog, JButton.class)).doClick();
            }
        });
        waitForText(0, "Bob: second pasted");
        // With the answer kept this paste asks nothing, so it can be waited on.
        SwingUtilities.invokeAndWait(paste);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two copies of the line show the second paste was sent too.
                return history(0).indexOf("Bob: second pasted") != history(0).lastIndexOf("Bob: second pasted");
            }
        });
    }

    /** A double click on a user starts a whisper; the own row is edited into a new nick. */
    @Test
    public void userListWhisperAndNickEdit() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList list = (JList) component(1, "List.Users");
                list.setSelectedIndex(0);
                // Double click (count 2) on row 0, which is Ann.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            }
        });
        final int ann = user(1, "Ann").getId();
        JTextPane command = (JTextPane) component(1, "TextEdit.Command");
        // The whisper is only started in the editor, by Ann's id, not sent.
        assertTrue(command.getDocument().getText(0, command.getDocument().getLength()).contains("/msg " + ann));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                EditableList list = (EditableList) component(1, "List.Users");
                // Bob's own row, found by equality of the list values.
                int own = ((javax.swing.DefaultListModel) list.getModel()).indexOf(user(1, "Bob"));
                list.setSelectedIndex(own);
                assertTrue(list.startEditingAt(own, null));
                ((JTextField) find((Container) list.getEditorComponent(), JTextField.class)).setText("Bobby");
                // Committing the edit sends the rename.
                list.getRendererFactory().stopCellEditing();
            }
        });
        waitForText(0, "User Bob has changed the nick to Bobby");
        // Restores the nick so later tests find Bob.
        type(1, "/nick Bob");
        waitForText(0, "User Bobby has changed the nick to Bob");
    }

    /** Whisper from the menu of a row right-clicked addresses that user; the next line whispers. */
    @Test
    public void userMenuWhispersToRowClicked() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList list = (JList) component(1, "List.Users");
                // Bob's row is selected but Ann's is clicked, so the menu must follow the clicked
                // row.
                list.setSelectedValue(user(1, "Bob"), false);
                int ann = ((javax.swing.DefaultListModel) list.getModel()).indexOf(user(1, "Ann"));
                int y = list.getCellBounds(ann, ann).y + 5;
                // Right-button press marked as popup trigger, 5 pixels into Ann's row.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, true, MouseEvent.BUTTON3));
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != popup();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JPopupMenu menu = popup();
                ((JMenuItem) menu.getComponent(0)).doClick();
                // Closed so later popup() lookups do not find it. The line is then sent after the
                // whisper prefix the menu put in the editor.
                menu.setVisible(false);
                ((JTextPane) component(1, "TextEdit.Command")).replaceSelection("secret");
                ((AbstractButton) component(1, "Button.Send")).doClick();
            }
        });
        // Ann sees a whisper, so the menu addressed Ann, not the selected Bob.
        waitForText(0, "Bob whispers \"secret\"");
    }

    /** After a /nick the own row still offers "Change nick", which edits it in place. */
    @Test
    public void ownRowEditableAfterNick() throws Exception {
        type(1, "/nick Bobo");
        waitForText(0, "User Bob has changed the nick to Bobo");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList list = (JList) component(1, "List.Users");
                list.setSelectedValue(user(1, "Bobo"), false);
                int y = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex()).y + 5;
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, true, MouseEvent.BUTTON3));
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return null != popup();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The second item is "Change nick", which must leave the list editing.
                JPopupMenu menu = popup();
                ((JMenuItem) menu.getComponent(1)).doClick();
                menu.setVisible(false);
                EditableList list = (EditableList) component(1, "List.Users");
                assertTrue(list.isEditing());
                // Cancelled so no rename is sent; the nick is reset below.
                list.getRendererFactory().cancelCellEditing();
            }
        });
        type(1, "/nick Bob");
        waitForText(0, "User Bobo has changed the nick to Bob");
    }

    /** Preferences set in the dialog apply: timestamps, wrap and the zone's chat log. */
    @Test
    public void preferencesApply() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) component(0, "Button.Properties")).doClick();
                // Index 2 of the timestamp box must give the [hh:mm:ss] stamps checked below,
                // index 1 of logging the zone log, and the click turns wrap off.
                Container dialog = preferences();
                ((JComboBox) find(dialog, "PLCHTCLNTProperties.ComboBox.Timestamp")).setSelectedIndex(2);
                ((JComboBox) find(dialog, "PLCHTCLNTProperties.ComboBox.Logging")).setSelectedIndex(1);
                ((AbstractButton) find(dialog, "PLCHTCLNTProperties.HistoryWrap")).doClick();
                ((AbstractButton) find(dialog, "PLCHTCLNTProperties.CloseOk")).doClick();
            }
        });
        // 300 x's make the line wider than the window, so the wrap setting shows.
        type(1, "logged line" + new String(new char[300]).replace('\0', 'x'));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Pattern.compile("\\[\\d\\d:\\d\\d:\\d\\d\\] Bob: logged line").matcher(history(0)).find();
            }
        });
        // wrap off: the long line widens the history instead of wrapping
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertFalse(((JTextPane) component(0, "TextPane.History")).getScrollableTracksViewportWidth());
            }
        });
        // The log is written under the account folder set in open().
        File logs = new File(System.getProperty("qnext.account"), "gtc/logs");
        boolean found = false;
        // Any gtc_ file holding the line counts, as older logs may share the folder.
        for (File f : logs.listFiles()) {
            found |= f.getName().startsWith("gtc_") && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("logged line");
        }
        assertTrue(found);
        // OK must have closed the preferences dialog.
        assertTrue(null == preferences());
    }

    // ---------------------------------------------------------------- helpers

    static String get(String path, String[] type) throws Exception {
        byte[] b = getBytes(path, type);
        return new String(b, StandardCharsets.UTF_8);
    }

    static byte[] getBytes(String path) throws Exception {
        return getBytes(path, null);
    }

    static byte[] getBytes(String path, String[] type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ZoneHost.getWebPort() + path).openConnection();
        if (null != type) {
            // getContentType connects first if needed.
            type[0] = c.getContentType();
        }
        // Error responses are read too, so their body reaches the asserts.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream may give null; the result is then empty.
        for (int n; null != in && (n = in.read()) >= 0;) {
            out.write(n);
        }
        return out.toByteArray();
    }

    static JPopupMenu popup() {
        for (Window w : Window.getWindows()) {
            JPopupMenu p = (JPopupMenu) find(w, JPopupMenu.class);
            // getWindows also lists hidden windows, so only a showing popup counts.
            if (null != p && p.isShowing()) {
                return p;
            }
        }
        return null;
    }

    static Container question() {
        for (Window w : Window.getWindows()) {
            // The preferences dialog, known by its Emoticons component, is not taken for the
            // question.
            if (w.isShowing() && null != find(w, JCheckBox.class) && null == find(w, "PLCHTCLNTProperties.Emoticons")) {
                return w;
            }
        }
        return null;
    }

    static Container preferences() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && null != find(w, "PLCHTCLNTProperties.Emoticons")) {
                return w;
            }
        }
        return null;
    }

    static Component find(Container root, Class<?> type) {
        for (Component c : root.getComponents()) {
            // Depth first; the first match in component order wins.
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    static GtcItem user(int client, String name) {
        ListModel list = users(client);
        for (int i = 0; i < list.getSize(); i++) {
            if (name.equals(((GtcItem) list.getElementAt(i)).getName())) {
                return (GtcItem) list.getElementAt(i);
            }
        }
        return null;
    }

    static String html(int client) {
        return ((JTextPane) component(client, "TextPane.History")).getText();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait allows ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            final Boolean[] ok = new Boolean[1];
            final Callable<Boolean> c = condition;
            // The condition runs on the event thread, where Swing state is changed.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = c.call();
                    } catch (Exception e) {
                        // An exception counts as not yet, e.g. while a component is not built.
                        ok[0] = Boolean.FALSE;
                    }
                }
            });
            if (ok[0].booleanValue()) {
                return;
            }
            // Fails the test once the time is up.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void waitForText(final int client, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history(client).contains(text);
            }
        });
    }

    static Component find(Container root, String key) {
        for (Component c : root.getComponents()) {
            // Skin components are matched by the tag of their frame component.
            if (c instanceof InstanceQuery && key.equals(((InstanceQuery) c).getFrameComponent().getTag())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, key);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Component component(int client, String key) {
        // Keys are relative to the frame PLCHTCLNT: "List.Users" finds "PLCHTCLNT.List.Users".
        return find(((DefaultClient) host.clients.get(client)).component, "PLCHTCLNT." + key);
    }

    protected static String history(int client) {
        try {
            JTextPane pane = (JTextPane) component(client, "TextPane.History");
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (Exception e) {
            // Empty while the window is not there yet, so waitForText keeps waiting.
            return "";
        }
    }

    protected static ListModel users(int client) {
        return ((JList) component(client, "List.Users")).getModel();
    }

    protected static void type(final int client, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            // Sends through the Send button, as a user would.
            public void run() {
                ((JTextPane) component(client, "TextEdit.Command")).setText(text);
                ((AbstractButton) component(client, "Button.Send")).doClick();
            }
        });
    }
}
