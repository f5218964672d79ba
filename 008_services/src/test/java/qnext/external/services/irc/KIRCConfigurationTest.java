package qnext.external.services.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.irc.LocalIrc.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.irc.core.IrcServer;
import qnext.external.services.irc.qnext.config.Settings;
import qnext.external.services.irc.qnext.gui.SessionPanel;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;
import qnext.external.services.irc.qnext.gui.qnext.components.table.ColumnNamesProvider;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.FileFilterView;
import qnext.external.services.irc.qnext.gui.qnext.views.tables.NotifyTablePanel;

/**
 * The IRC configuration window from the launcher, with its tabs; OK applies and saves,
 * Close frees the window; the page of the new-zone wizard.
 */
public class KIRCConfigurationTest {

    /**
     * This is a depth-first search that returns the first match in component order. A null name
     * matches any name; the container itself is never returned.
     */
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

    /**
     * The configuration window is recognized by its tabs and its OK button, not by title. Hidden
     * windows are skipped.
     */
    private static Window configWindow() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && null != find(w, JTabbedPane.class, null) && null != find(w, AbstractButton.class, "OK"))
                return w;
        return null;
    }

    @Test
    public void editsAppliesAndCloses() throws Exception {
        // Each test uses a fresh account folder, so settings saved by one test do not reach
        // another.
        File account = Files.createTempDirectory("ircconf").toFile();
        System.setProperty("qnext.account", account.getPath());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        // The window may show after this task returns, hence the await.
        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window window = configWindow();
        JTabbedPane tabs = (JTabbedPane) find(window, JTabbedPane.class, null);
        assertEquals("Connection Notify File filters DCC", String.join(" ", tabs.getTitleAt(0), tabs.getTitleAt(1),
            tabs.getTitleAt(2), tabs.getTitleAt(3)));
        // The edits and OK run in one task, so no other event runs between them.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(window, JTextField.class, "nick")).setText("carol");
            ((JTextField) find(window, JTextField.class, "host")).setText("127.0.0.1");
            ((AbstractButton) find(window, AbstractButton.class, "OK")).doClick();
        });
        // Checked right after the task, so OK must hide the window before doClick returns.
        assertFalse(window.isVisible());
        assertTrue(host.configuration.data.contains("\"carol\""));
        // OK must also write the host into irc/IRCProperties.xml under the account folder.
        assertEquals("127.0.0.1", new Settings(new File(account, "irc/IRCProperties.xml")).getString("host"));

        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window again = configWindow();
        // Opening again shows the value OK applied.
        assertEquals("carol", ((JTextField) find(again, JTextField.class, "nick")).getText());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(again, AbstractButton.class, "Close")).doClick());
        // Close must dispose the window, not only hide it.
        await(() -> !again.isDisplayable());

        // The new-zone wizard's page: Next keeps the page's data for the new zone.
        host.configuration.data = "";
        // The one-element array lets the lambda hand the wizard back to the test thread.
        final com.qnext.skin.Wizard[] wizard = new com.qnext.skin.Wizard[1];
        SwingUtilities.invokeAndWait(() -> wizard[0] = host.showWizard(null));
        final Window page = (Window) wizard[0].getSkinFrame();
        // This waits for the nick field as well, since the page may show before its content.
        await(() -> page.isShowing() && null != find(page, JTextField.class, "nick"));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(page, JTextField.class, "nick")).setText("dave");
            ((AbstractButton) find(page, AbstractButton.class, "Next")).doClick();
        });
        assertFalse(page.isVisible());
        // This can pass only through Next, since data was emptied before the wizard opened.
        assertTrue(host.configuration.data.contains("\"dave\""));
    }

    /** Properties... opened again after Close shows the configuration, and Close frees it again. */
    @Test
    public void reopensAfterClose() throws Exception {
        System.setProperty("qnext.account", Files.createTempDirectory("ircreopen").toString());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        // The first round edits and presses OK; the later rounds check the nick survived and press
        // Close.
        for (int i = 0; i < 3; i++) {
            final boolean first = 0 == i;
            SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
            await(() -> null != configWindow());
            final Window window = configWindow();
            if (first) SwingUtilities.invokeAndWait(() -> ((JTextField) find(window, JTextField.class, "nick")).setText("carol"));
            else assertEquals("carol", ((JTextField) find(window, JTextField.class, "nick")).getText());
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(window, AbstractButton.class, first ? "OK" : "Close")).doClick());
            // The first round only needs the window hidden. After Close it must also be disposed.
            await(() -> !window.isVisible() && (first || !window.isDisplayable()));
        }
    }

    /** An edit left by closing the window is dropped; the edit then applied is the one saved. */
    @Test
    public void savesTheAppliedEdit() throws Exception {
        File account = Files.createTempDirectory("ircdropped").toFile();
        System.setProperty("qnext.account", account.getPath());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        // The first host is left by closing the window, the second is applied with OK.
        for (final String server : new String[] { "127.0.0.2", "127.0.0.3" }) {
            SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
            await(() -> null != configWindow());
            final Window window = configWindow();
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) find(window, JTextField.class, "host")).setText(server);
                // Sends the same event as closing the window from its title bar.
                if ("127.0.0.2".equals(server)) window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                else ((AbstractButton) find(window, AbstractButton.class, "OK")).doClick();
            });
            await(() -> !window.isVisible());
        }
        // Only the edit applied with OK may reach the file.
        assertEquals("127.0.0.3", new Settings(new File(account, "irc/IRCProperties.xml")).getString("host"));
    }

    /**
     * What Properties... saves reaches the IRC session opened after a restart: the notify list
     * reports the watched nick online, the file filter refuses the offered .exe.
     */
    @Test
    public void sessionUsesSavedSettings() throws Exception {
        // This is the local server the session connects to, on irc.port.
        LocalIrc irc = new LocalIrc();
        System.setProperty("qnext.account", Files.createTempDirectory("ircsaved").toString());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window window = configWindow();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(window, JTextField.class, "host")).setText("127.0.0.1");
            ((JTextField) find(window, JTextField.class, "port")).setText(Integer.toString(irc.port));
            // The notify entry is added through the table model, not the Add dialog.
            NotifyTablePanel notify = (NotifyTablePanel) find(window, NotifyTablePanel.class, null);
            notify.setNotifyEnabled(true);
            ((ColumnNamesProvider) notify.getNotifyTable().getModel()).addItem(new NotifyEntry("bob", "", false, false, false));
            FileFilterView filters = (FileFilterView) find(window, FileFilterView.class, null);
            filters.setFiltersEnabled(true);
            ((ColumnNamesProvider) filters.getTable().getModel()).addItem(new FileFilterItem("*.exe", "", 2));
            ((AbstractButton) find(window, AbstractButton.class, "OK")).doClick();
        });
        // A second client logs in as bob, so bob is online when the session checks its notify
        // list.
        IrcServer bob = new IrcServer("127.0.0.1", irc.port, null, "bob", null, null, null);
        bob.connect();

        // A second host on the same account folder must read what OK saved.
        final ZoneHost restarted = ZoneHost.open("irc", false);
        final JMenu menu = new JMenu();
        restarted.live.createMenu(menu);
        SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
        restarted.settle();
        final SessionPanel session = ((KIRCLiveExtension) restarted.live.api.getInstances("KIRCLive")[0]).getSession();
        await(() -> null != session.getServer() && session.getServer().isLoggedIn());
        // bob offers setup.exe by DCC send to the session's nick; the *.exe filter must refuse it.
        bob.sendString("/ctcp dcc send " + session.getServer().getNick() + " setup.exe");
        final JTabbedPane tabs = (JTabbedPane) session.getComponent(0);
        // Both events must show in the first tab's log.
        await(() -> {
            String log = ((ChatComponent) tabs.getComponentAt(0)).getLog().getText();
            return log.contains("* bob is online") && log.contains("refused setup.exe");
        });
        session.close();
        bob.disconnect("bye");
        irc.stop();
    }

    /**
     * The live window reads each file's server list once: closing it again and again keeps the one
     * server of the zone's data, and the server changed there and saved is the one the session uses.
     */
    @Test
    public void liveWindowUsesTheSavedServer() throws Exception {
        File account = Files.createTempDirectory("ircservers").toFile();
        System.setProperty("qnext.account", account.getPath());
        System.setProperty("qnext.http.port", "0");
        for (String server : new String[] { "127.0.0.2", "127.0.0.3" }) {
            // Each round writes a different single server into the zone's data before the host
            // opens.
            Files.write(new File(account, "irc.data.xml").toPath(), ("<IRCProperties><version>1</version><MultiServerItem><host>"
                + server + "</host><ports>1</ports></MultiServerItem></IRCProperties>").getBytes());
            final ZoneHost host = ZoneHost.open("irc", false);
            SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
            await(() -> null != configWindow());
            // OK stores that data for the live window.
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(configWindow(), AbstractButton.class, "OK")).doClick());
            // Opening and closing twice checks that closing does not add the server list again.
            for (int i = 0; i < 2; i++) {
                final JMenu menu = new JMenu();
                host.live.createMenu(menu);
                SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
                host.settle();
                final KIRCLiveExtension live = (KIRCLiveExtension) host.live.api.getInstances("KIRCLive")[0];
                assertEquals(server, live.getSession().getServer().getChannelName());
                SwingUtilities.invokeAndWait(() -> live.frame.dispatchEvent(new WindowEvent(live.frame, WindowEvent.WINDOW_CLOSING)));
                String kept = new String(Files.readAllBytes(new File(account, "KIRCLive.live.xml").toPath()));
                // Splitting on one occurrence gives two parts, so the file still holds exactly one
                // server.
                assertEquals(2, kept.split("<MultiServerItem>").length);
            }
        }
    }

    /** The live zone chosen again while its window is open brings that window to the front. */
    @Test
    public void choosingTheZoneAgainBringsItsWindowToFront() throws Exception {
        System.setProperty("qnext.account", Files.createTempDirectory("ircfront").toString());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        final JMenu menu = new JMenu();
        host.live.createMenu(menu);
        SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
        host.settle();
        final KIRCLiveExtension live = (KIRCLiveExtension) host.live.api.getInstances("KIRCLive")[0];
        // The live window must be active before another window takes the focus.
        await(() -> live.frame.isActive());
        final JFrame other = new JFrame();
        SwingUtilities.invokeAndWait(() -> other.setVisible(true));
        await(() -> other.isActive());
        // Choosing the zone again must bring the open window back to the front.
        SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
        await(() -> live.frame.isActive());
        other.dispose();
        SwingUtilities.invokeAndWait(() -> live.frame.dispatchEvent(new WindowEvent(live.frame, WindowEvent.WINDOW_CLOSING)));
    }

    /** Saving a notify entry with an empty nick keeps its dialog open to be corrected. */
    @Test
    public void notifyNickIsMandatory() throws Exception {
        System.setProperty("qnext.account", Files.createTempDirectory("ircnotify").toString());
        System.setProperty("qnext.http.port", "0");
        final ZoneHost host = ZoneHost.open("irc", false);
        SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(null));
        await(() -> null != configWindow());
        final Window window = configWindow();
        // This uses invokeLater because, if the dialog is modal, the click does not return until
        // it closes. The test must not wait on it here.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(window, AbstractButton.class, "add")).doClick());
        final JDialog[] dialog = new JDialog[1];
        await(() -> {
            // The dialog is found by its title among the showing windows.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && "Notify".equals(((JDialog) w).getTitle())) dialog[0] = (JDialog) w;
            return null != dialog[0];
        });
        // The first button in the dialog is taken as the save button.
        final JButton save = (JButton) find(dialog[0], JButton.class, null);
        SwingUtilities.invokeAndWait(() -> save.doClick());
        // An empty nick must keep the dialog open.
        assertTrue(dialog[0].isVisible());
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog[0], JTextField.class, null)).setText("eve");
            save.doClick();
        });
        assertFalse(dialog[0].isVisible());
        NotifyTablePanel notify = (NotifyTablePanel) find(window, NotifyTablePanel.class, null);
        // The saved entry appears in the first row, first column.
        assertEquals("eve", notify.getNotifyTable().getValueAt(0, 0).toString());
    }
}
