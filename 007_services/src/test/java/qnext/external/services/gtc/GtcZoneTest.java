package qnext.external.services.gtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qnext.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.services.DefaultClient;

/**
 * The chat zone as the launcher opens it: the server and two peers, Ann (the zone owner) and Bob,
 * over the in-process link; each test types into a client's own window.
 */
public class GtcZoneTest {

    private static ZoneHost host;

    @BeforeClass
    public static void open() throws Exception {
        System.setProperty("qnext.users", "Ann,Bob");
        host = ZoneHost.open("gtc", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return users(0).getSize() == 2 && users(1).getSize() == 2;
            }
        });
    }

    /** Job 1: both peers are welcomed and listed, sorted, with the owner marked. */
    @Test
    public void peersJoinTheRoom() throws Exception {
        assertTrue(history(1).contains("Welcome"));
        assertTrue(history(0).contains("Bob has joined the chat"));
        ListModel list = users(1);
        assertEquals("Ann", ((GtcItem) list.getElementAt(0)).getName());
        assertTrue(((GtcItem) list.getElementAt(0)).isOwner());
        assertFalse(((GtcItem) list.getElementAt(1)).isOwner());
    }

    /** Job 2: a line reaches every peer; whisper, emote, help and errors go where they should. */
    @Test
    public void linesAndCommandsReachThePeers() throws Exception {
        type(0, "hello all");
        waitForText(1, "Ann: hello all");
        int bob = ((GtcItem) users(0).getElementAt(1)).getId();
        type(0, "/msg " + bob + " psst");
        waitForText(1, "psst");
        waitForText(0, "You whisper to Bob");
        type(1, "/me waves");
        waitForText(0, "Bob waves");
        type(1, "/help");
        waitForText(1, "/nick");
        assertFalse(history(0).contains("/nick"));
        type(1, "/msg 12345 hi");
        waitForText(1, "Error occurred");
    }

    // ---------------------------------------------------------------- helpers

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            final Boolean[] ok = new Boolean[1];
            final Callable<Boolean> c = condition;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = c.call();
                    } catch (Exception e) {
                        ok[0] = Boolean.FALSE;
                    }
                }
            });
            if (ok[0].booleanValue()) {
                return;
            }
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

    static Component component(int client, String key) {
        return find(((DefaultClient) host.clients.get(client)).component, "PLCHTCLNT." + key);
    }

    protected static String history(int client) {
        try {
            JTextPane pane = (JTextPane) component(client, "TextPane.History");
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (Exception e) {
            return "";
        }
    }

    static ListModel users(int client) {
        return ((JList) component(client, "List.Users")).getModel();
    }

    protected static void type(final int client, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextPane) component(client, "TextEdit.Command")).setText(text);
                ((AbstractButton) component(client, "Button.Send")).doClick();
            }
        });
    }
}
