package qnext.external.services.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.irc.LocalIrc.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.irc.qnext.config.Settings;

/**
 * Job 12: the IRC configuration window from the launcher, with its tabs; OK applies and saves,
 * Close frees the window; the page of the new-zone wizard.
 */
public class KIRCConfigurationTest {

    private static Component find(Container in, Class<?> type, String name) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (null == name || name.equals(c.getName()))) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, type, name);
                if (null != found) return found;
            }
        }
        return null;
    }

    private static Window configWindow() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && null != find(w, JTabbedPane.class, null) && null != find(w, AbstractButton.class, "OK"))
                return w;
        return null;
    }

    @Test
    public void editsAppliesAndCloses() throws Exception {
        File account = Files.createTempDirectory("ircconf").toFile();
        System.setProperty("qnext.account", account.getPath());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window window = configWindow();
        JTabbedPane tabs = (JTabbedPane) find(window, JTabbedPane.class, null);
        assertEquals("Connection Notify File filters DCC", String.join(" ", tabs.getTitleAt(0), tabs.getTitleAt(1),
            tabs.getTitleAt(2), tabs.getTitleAt(3)));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(window, JTextField.class, "nick")).setText("carol");
            ((JTextField) find(window, JTextField.class, "host")).setText("127.0.0.1");
            ((AbstractButton) find(window, AbstractButton.class, "OK")).doClick();
        });
        assertFalse(window.isVisible());
        assertTrue(host.configuration.data.contains("\"carol\""));
        assertEquals("127.0.0.1", new Settings(new File(account, "irc/IRCProperties.xml")).getString("host"));

        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window again = configWindow();
        assertEquals("carol", ((JTextField) find(again, JTextField.class, "nick")).getText());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(again, AbstractButton.class, "Close")).doClick());
        await(() -> !again.isDisplayable());

        // The new-zone wizard's page: Next keeps the page's data for the new zone.
        host.configuration.data = "";
        final com.qnext.skin.Wizard[] wizard = new com.qnext.skin.Wizard[1];
        SwingUtilities.invokeAndWait(() -> wizard[0] = host.showWizard(null));
        final Window page = (Window) wizard[0].getSkinFrame();
        await(() -> page.isShowing() && null != find(page, JTextField.class, "nick"));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(page, JTextField.class, "nick")).setText("dave");
            ((AbstractButton) find(page, AbstractButton.class, "Next")).doClick();
        });
        assertFalse(page.isVisible());
        assertTrue(host.configuration.data.contains("\"dave\""));
    }
}
