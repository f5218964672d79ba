package qnext.external.services.irc.qnext.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qnext.external.services.irc.LocalIrc.await;
import static qnext.external.services.irc.LocalIrc.awaitCall;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import qnext.client.ZoneHost;
import qnext.external.services.irc.KIRCLiveExtension;
import qnext.external.services.irc.LocalIrc;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcServer;
import qnext.external.services.irc.core.server.ServerInfo;
import qnext.external.services.irc.core.server.ServerList;
import qnext.external.services.irc.qnext.ChannelModeState;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;
import qnext.external.services.irc.qnext.gui.qnext.view.widgets.MenuLabels;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * The IRC live zone opened from the launcher's menu against ngircd on 127.0.0.1, with a second
 * user ("bob") on a plain connection.
 */
public class IrcZoneTest {

    private static LocalIrc irc;

    private static SessionPanel session;

    private static File account;

    private static int dccPort;

    @BeforeClass
    public static void openZone() throws Exception {
        irc = new LocalIrc();
        account = Files.createTempDirectory("ircacct").toFile();
        // These properties are set before the zone is opened below.
        System.setProperty("qnext.account", account.getPath());
        System.setProperty("qnext.http.port", "0");
        // The account's properties: nick, channel and a server list naming the local server.
        KIRCClientConfiguration settings = new KIRCClientConfiguration();
        settings.getPropertyStore().setValue("nick", "ann");
        settings.getPropertyStore().setValue("defaultchannel", "#t");
        settings.saveToDir(account.getPath());
        // Stored zone settings: the server list naming the local server; incoming *.txt files
        // accepted into in/<sender>, *.bin refused, *.dat asked for; chats offered by DCC accepted; our
        // offers on 20 ports from dccPort, for a minute (the server may hold a busy client's lines).
        ServerList servers = new ServerList();
        servers.add(new ServerInfo("127.0.0.1", "local", new int[] { irc.port }, "", "ann", "ann", "ann2", false));
        settings.getPropertyStore().setServerList(servers);
        FileFilterList filters = settings.getOptionsConfig().getSettings().getFileFilters();
        filters.setEnabled(true);
        // The last argument is the filter's action: 1 accepts, 2 refuses, 0 asks. %SenderNick%
        // becomes the sender's nick, as in/dee/back.txt shows.
        filters.getItems().add(new FileFilterItem("*.txt", account + "/in/%SenderNick%", 1));
        filters.getItems().add(new FileFilterItem("*.bin", "", 2));
        filters.getItems().add(new FileFilterItem("*.dat", account + "/in", 0));
        DccGeneralSettings general = settings.getOptionsConfig().getSettings().getGeneral();
        general.setAutoAcceptChat(true);
        // Only dccPort itself was probed free. The range dccPort to dccPort + 20 is inclusive at
        // both ends, as followsDccSettings checks.
        ServerSocket probe = new ServerSocket(0);
        dccPort = probe.getLocalPort();
        probe.close();
        general.setFirstPort(Integer.toString(dccPort));
        general.setLastPort(Integer.toString(dccPort + 20));
        general.setTimeout(60);
        // eve is watched with the note "(watched)" and a whois, which reportsWatchedNicks expects
        // in the server log.
        settings.getNotifyConfig().readXml(XmlUtils.parse("<IRCNotify enabled='true'><item><nick>eve</nick>"
            + "<note>(watched)</note><performwhois>true</performwhois></item></IRCNotify>").getDocumentElement());
        Element stored = XmlUtils.createRootElement("IRCProperties");
        settings.writeXml(stored);

        ZoneHost host = ZoneHost.open("irc", false);
        // The configuration must be stored before the menu item starts the zone, which reads it.
        host.live.api.setConfiguration("KIRCLive", XmlUtils.toXmlString(stored.getOwnerDocument()));
        JMenu menu = new JMenu();
        host.live.createMenu(menu);
        SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
        host.settle();
        session = ((KIRCLiveExtension) host.live.api.getInstances("KIRCLive")[0]).getSession();
        // The session counts as ready once the default channel #t has a controller.
        await(() -> null != session.getController("#t"));
    }

    @AfterClass
    public static void close() {
        if (null != session) session.close();
        if (null != irc) irc.stop();
    }

    private static IrcServer peer(String nick, String channel, List<String> calls) throws Exception {
        // The peer is a plain client connection, with no GUI of its own.
        IrcServer peer = new IrcServer("127.0.0.1", irc.port, null, nick, null, null, null);
        peer.connect();
        await(() -> peer.isLoggedIn());
        peer.sendString("/join " + channel);
        await(() -> null != peer.getTarget(channel));
        // The recorder is added after the join, so it holds only later channel events.
        peer.getTarget(channel).addChannelListener((ChannelListener) LocalIrc.recorder(calls));
        return peer;
    }

    private static String log(String target) {
        return session.getController(target).view.getLog().getText();
    }

    private static void type(final String line) throws Exception {
        final Component input = session.getController("#t").view.getTextComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.text.JTextComponent) input).setText(line);
            // The input acts on KEY_PRESSED of Enter, which sends the line.
            input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    private static Object nick(String name) {
        return nick("#t", name);
    }

    private static Object nick(String target, String name) {
        final javax.swing.JList view = session.getController(target).view.getNickList();
        for (int i = 0; i < view.getModel().getSize(); i++)
            if (name.equals(view.getModel().getElementAt(i).toString())) return view.getModel().getElementAt(i);
        return null;
    }

    /** Connected from the server list, joined, messages read and sent. */
    @Test
    public void chatsOnTheChannel() throws Exception {
        JLabel connection = (JLabel) ((java.awt.Container) session.getStatusPanel()).getComponent(0);
        // Component 0 of the status panel is the connection label.
        await(() -> "Connected".equals(connection.getText()));
        List<String> calls = LocalIrc.calls();
        IrcServer bob = peer("bob", "#t", calls);
        bob.getTarget("#t").sendString("hi ann");
        await(() -> log("#t").contains("<bob> hi ann"));
        type("hello bob");
        // The recorded message carries the sender's mask, so it starts with "ann!".
        assertTrue(awaitCall(calls, "messageReceived hello bob").contains("ann!"));
        bob.disconnect("bye");
    }

    /** Prefixes in the nick list, double-click query, menu commands answered. */
    @Test
    public void nickListAndItsMenu() throws Exception {
        List<String> calls = LocalIrc.calls();
        IrcServer cid = peer("cid", "#t", calls);
        final javax.swing.JList view = session.getController("#t").view.getNickList();
        final int[] row = new int[1];
        // indexOf is -1 while cid is absent. Row 0 holds ann, who created #t and is op, so cid's
        // row is above 0.
        await(() -> 0 < (row[0] = ((javax.swing.DefaultListModel) view.getModel()).indexOf(nick("cid"))));
        assertEquals("@", ((ChatOwner.Nick) view.getModel().getElementAt(0)).prefix());
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = view.getCellBounds(row[0], row[0]);
            // A click count of 2 makes this a double-click, 2 pixels inside the cell.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false,
                MouseEvent.BUTTON1));
        });
        await(() -> null != session.getController("cid"));

        IrcChannel channel = (IrcChannel) session.getController("#t").getTarget();
        NickPopupMenu menu = new NickPopupMenu(session, channel);
        SwingUtilities.invokeAndWait(() -> menu.showFor("cid", new MouseEvent(session, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1,
            1, true, MouseEvent.BUTTON3)));
        menu.actionPerformedPrivate(new ActionEvent(menu, 0, MenuLabels.getInstance().opLabel));
        awaitCall(calls, "nickModeApply cid +o");
        menu.actionPerformedPrivate(new ActionEvent(menu, 0, MenuLabels.getInstance().whoisLabel));
        // Server replies go to the server's target, which is named by its host.
        await(() -> log("127.0.0.1").contains("cid ~cid"));
        menu.actionPerformedPrivate(new ActionEvent(menu, 0, MenuLabels.getInstance().versionLabel));
        await(() -> log("127.0.0.1").contains("CTCP VERSION reply from cid"));
        menu.actionPerformedPrivate(new ActionEvent(menu, 0, MenuLabels.getInstance().kickLabel));
        awaitCall(calls, "nickKick cid");
        cid.disconnect("bye");
    }

    /** A nick given op and voice shows the highest mark it still holds, in the list and the menu. */
    @Test
    public void keepsTheHighestMark() throws Exception {
        IrcServer fay = peer("fay", "#o", LocalIrc.calls());
        session.getServer().sendString("/join #o");
        await(() -> null != session.getController("#o") && null != nick("#o", "fay"));
        IrcChannel channel = (IrcChannel) session.getController("#o").getTarget();
        // Each pair is a mode change on ann and the prefix expected after it. After +o, +v and -v
        // ann still shows "@"; after -o only "+" is left.
        String[] steps = { "+o", "@", "+v", "@", "-v", "@", "+v", "@", "-o", "+" };
        for (int i = 0; i < steps.length; i += 2) {
            fay.getTarget("#o").sendString("/mode #o " + steps[i] + " ann");
            // The server keeps one client's lines in order, so seeing this marker means the mode
            // change before it has arrived.
            fay.getTarget("#o").sendString("step " + i);
            String step = "<fay> step " + i;
            await(() -> log("#o").contains(step));
            assertEquals(steps[i], steps[i + 1], ((ChatOwner.Nick) nick("#o", "ann")).prefix());
            // isOperator must be true only while the shown prefix is "@".
            assertEquals(steps[i], "@".equals(steps[i + 1]), channel.isOperator("ann"));
        }
        fay.disconnect("bye");
    }

    /** Modes, key, limit, topic, bans and invites read from the server and changed. */
    @Test
    public void editsChannelModes() throws Exception {
        session.getServer().sendString("/join #m");
        await(() -> session.getController("#m") instanceof ChannelController);
        IrcChannel channel = (IrcChannel) session.getController("#m").getTarget();
        // parseModes needs the channel's modes to have been read from the server.
        await(() -> channel.getModes().length() > 0);
        ChannelModeState state = ((ChannelController) session.getController("#m")).getModeState();
        state.parseModes();
        state.setInviteOnly(true);
        state.setHasKey(true);
        state.setKey("secret");
        state.setHasLimit(true);
        state.setLimit("12");
        state.applyModes();
        channel.sendString("/topic #m modes here");
        channel.sendString("/mode #m +b evil!*@*");
        channel.sendString("/mode #m +I friend!*@*");
        // The key and the limit appear as arguments in the mode string once applied.
        await(() -> channel.getModes().contains("secret") && channel.getModes().contains("12"));
        state.refreshState();
        state.parseModes();
        assertTrue(state.getInviteOnly() && state.getHasKey() && state.getHasLimit());
        assertEquals("secret", state.getKey());
        assertEquals("12", state.getLimit());
        // A key holding a mode letter does not switch that mode on.
        assertFalse(state.getSecret());
        await(() -> state.getRecentTopics().contains("modes here"));
        // The ban list is cleared so that the request fills it again from the server.
        state.setBans(null);
        state.requestBanList();
        await(() -> state.getBans().contains("evil!*@*"));
        state.requestInviteList();
        await(() -> state.getInvites().contains("friend!*@*"));
        // A reader waiting for the end of the invite list gets it as soon as it arrives.
        state.invitesListAdd("other!*@*", "", channel);
        long start = System.currentTimeMillis();
        Thread reader = new Thread(() -> state.getInvites());
        reader.start();
        // The sleep lets the reader block first. The 600 ms bound shows it woke when the end
        // arrived, not later.
        Thread.sleep(100);
        state.invitesListEnd(channel);
        reader.join();
        assertTrue(System.currentTimeMillis() - start < 600);
    }

    /** Detached window shown, hidden, and leaving from its menu. */
    @Test
    public void detachesAndLeaves() throws Exception {
        session.getServer().sendString("/join #d");
        await(() -> null != session.getController("#d"));
        final ChatController controller = session.getController("#d");
        // The session's component 0 is the tab pane holding the views.
        final JTabbedPane tabs = (JTabbedPane) session.getComponent(0);
        await(() -> tabs.indexOfComponent(controller.view) >= 0);
        SwingUtilities.invokeAndWait(() -> controller.getWindow().showWindow());
        // A detached view shows in its own window and is removed from the tabs.
        await(() -> controller.view.isShowing() && tabs.indexOfComponent(controller.view) < 0);
        assertTrue(controller.isDetached());
        SwingUtilities.invokeAndWait(() -> controller.getWindow().hideWindow());
        await(() -> tabs.indexOfComponent(controller.view) >= 0);
        assertFalse(controller.isDetached());

        FramePopupMenu menu = new FramePopupMenu(session.getSkinAPI());
        SwingUtilities.invokeAndWait(() -> menu.show(controller.getWindow(), new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED,
            0, 0, 1, 1, 1, true, MouseEvent.BUTTON3)));
        menu.actionPerformed(new ActionEvent(menu, 0, MenuLabels.getInstance().leaveLabel));
        await(() -> null == session.getController("#d"));
        // Leaving removes the target from the server as well as its controller.
        assertNull(session.getServer().getTarget("#d"));
    }

    /** A watched nick is reported when it comes online, with its whois. */
    @Test
    public void reportsWatchedNicks() throws Exception {
        IrcServer eve = peer("eve", "#e", LocalIrc.calls());
        await(() -> log("127.0.0.1").contains("* eve is online (watched)") && log("127.0.0.1").contains("eve ~eve"));
        eve.disconnect("bye");
        await(() -> log("127.0.0.1").contains("* eve went offline"));
    }

    /** A file dropped on a nick is sent; an offered file is filtered into the folder. */
    @Test
    public void movesFilesByDcc() throws Exception {
        List<String> calls = LocalIrc.calls();
        IrcServer dee = peer("dee", "#t", calls);
        final List<IrcServer.DccOffer> offers = offers(dee);
        final javax.swing.JList view = session.getController("#t").view.getNickList();
        await(() -> null != nick("dee"));
        // sendFile sends to the selected nick, so dee is selected first.
        SwingUtilities.invokeAndWait(() -> view.setSelectedValue(nick("dee"), false));
        // The name has a quote, a space and braces, so it must pass through the offer intact.
        File sent = new File(account, "it's {b}.txt");
        FileUtils.writeText("to dee", sent, false);
        assertTrue(session.getController("#t").owner.getNickList().sendFile(sent));
        await(() -> 1 == offers.size());
        File got = new File(account, "got.txt");
        dee.receiveFile(offers.get(0), got);
        assertEquals("to dee", FileUtils.readFile(got, false));

        FileUtils.writeText("to ann", new File(account, "back.txt"), false);
        // The *.txt filter accepts this offer into in/<sender>, so the file lands in in/dee.
        dee.getTarget("#t").sendString("/ctcp dcc send ann " + new File(account, "back.txt"));
        File arrived = new File(account, "in/dee/back.txt");
        await(() -> arrived.exists() && "to ann".equals(FileUtils.readFile(arrived, false)));
        JLabel status = (JLabel) ((java.awt.Container) session.getStatusPanel()).getComponent(1);
        await(() -> "Finished".equals(status.getText()));
        // back.bin is never written; the *.bin filter refuses the offer before any transfer.
        dee.getTarget("#t").sendString("/ctcp dcc send ann " + new File(account, "back.bin"));
        await(() -> log("127.0.0.1").contains("refused back.bin"));
        dee.disconnect("bye");
    }

    /** The DCC offers the peer gets, as they come. */
    private static List<IrcServer.DccOffer> offers(IrcServer peer) {
        // The listener thread adds offers while the test reads them, so a synchronized list is
        // used.
        final List<IrcServer.DccOffer> offers = new Vector<IrcServer.DccOffer>();
        peer.addSessionListener(new IrcServer.SessionListener() {
            public void connected(IrcServer server, boolean connected) {
            }

            public void targetOpened(IrcChannel target) {
            }

            public void targetClosed(IrcChannel target) {
            }

            public void dccOffered(IrcServer server, IrcServer.DccOffer offer) {
                offers.add(offer);
            }

            public void online(IrcServer server, String[] nicks) {
            }
        });
        return offers;
    }

    /** Lines pass both ways between the session's query "=nick" and the peer's "=ann". */
    private static void talks(IrcServer peer, String nick) throws Exception {
        List<String> calls = LocalIrc.calls();
        // A DCC chat opens a query named "=" plus the nick on each side.
        await(() -> null != peer.getTarget("=ann") && null != session.getController("=" + nick));
        peer.getTarget("=ann").addChannelListener((ChannelListener) LocalIrc.recorder(calls));
        session.getController("=" + nick).getTarget().sendString("hi " + nick);
        awaitCall(calls, "messageReceived hi " + nick);
        peer.getTarget("=ann").sendString("hi ann");
        await(() -> log("=" + nick).contains("<" + nick + "> hi ann"));
    }

    /** DCC chat offered from the nick list's menu and by the other user; both connect. */
    @Test
    public void chatsByDcc() throws Exception {
        final IrcServer fay = peer("fay", "#t", LocalIrc.calls());
        final List<IrcServer.DccOffer> offers = offers(fay);
        await(() -> null != nick("fay"));
        NickPopupMenu menu = new NickPopupMenu(session, (IrcChannel) session.getController("#t").getTarget());
        SwingUtilities.invokeAndWait(() -> menu.showFor("fay", new MouseEvent(session, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1,
            1, true, MouseEvent.BUTTON3)));
        menu.actionPerformedPrivate(new ActionEvent(menu, 0, MenuLabels.getInstance().dccChatLabel));
        await(() -> 1 == offers.size() && offers.get(0).chat && offers.get(0).port > 0);
        // Accepting runs on its own thread, so the test can go on into talks().
        new Thread(() -> {
            try {
                fay.acceptChat(offers.get(0));
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }).start();
        talks(fay, "fay");

        IrcServer gus = peer("gus", "#t", LocalIrc.calls());
        // Chats offered by DCC are auto-accepted, so no question is asked.
        gus.sendString("/ctcp dcc chat ann");
        talks(gus, "gus");
        fay.disconnect("bye");
        gus.disconnect("bye");
    }

    /**
     * Our offers follow the DCC settings: address, port range and timeout; a file asked for is
     * taken when the settings accept files.
     */
    @Test
    public void followsDccSettings() throws Exception {
        IrcServer hal = peer("hal", "#t", LocalIrc.calls());
        final List<IrcServer.DccOffer> offers = offers(hal);
        DccGeneralSettings general = session.handler.getConfiguration().getOptionsConfig().getSettings().getGeneral();
        // Offers must advertise this address instead of the one they are bound to.
        general.setLocalAddress("127.0.0.2");
        general.setAutoAcceptFiles(true);
        general.setTimeout(3);
        try {
            File file = new File(account, "hal.txt");
            FileUtils.writeText("to hal", file, false);
            session.getServer().sendString("/ctcp dcc send hal " + file);
            await(() -> 1 == offers.size());
            assertEquals("127.0.0.2", offers.get(0).address);
            assertTrue(offers.get(0).port >= dccPort && offers.get(0).port <= dccPort + 20);
            // Once the 3 s timeout has passed, the offer's port is released and can be bound again
            // on 127.0.0.1.
            await(() -> {
                try {
                    new ServerSocket(offers.get(0).port, 1, InetAddress.getByName("127.0.0.1")).close();
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            // *.dat asks, but with files auto-accepted it is taken without a question.
            FileUtils.writeText("asked", new File(account, "f.dat"), false);
            hal.getTarget("#t").sendString("/ctcp dcc send ann " + new File(account, "f.dat"));
            File arrived = new File(account, "in/f.dat");
            await(() -> arrived.exists() && "asked".equals(FileUtils.readFile(arrived, false)));
        } finally {
            general.setLocalAddress("");
            general.setAutoAcceptFiles(false);
            general.setTimeout(60);
            hal.disconnect("bye");
        }
    }

    /** The DCC question open, the connection still reads; the answer takes the file. */
    @Test
    public void asksWithoutHoldingTheReader() throws Exception {
        IrcServer ida = peer("ida", "#t", LocalIrc.calls());
        FileUtils.writeText("asked", new File(account, "g.dat"), false);
        ida.getTarget("#t").sendString("/ctcp dcc send ann " + new File(account, "g.dat"));
        await(() -> null != question());
        // This line arriving while the question is open shows the connection's reader is not held
        // by the dialog.
        ida.getTarget("#t").sendString("still here");
        await(() -> log("#t").contains("<ida> still here"));
        // The value is set on the event thread; setting it to yes answers the question and takes
        // the file.
        SwingUtilities.invokeAndWait(() -> question().setValue(JOptionPane.YES_OPTION));
        File arrived = new File(account, "in/g.dat");
        await(() -> arrived.exists() && "asked".equals(FileUtils.readFile(arrived, false)));
        ida.disconnect("bye");
    }

    /** The open "DCC" question, or null. */
    private static JOptionPane question() {
        for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof JDialog && "DCC".equals(((JDialog) window).getTitle()))
                return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
        return null;
    }

    /**
     * A DCC chat closed by the peer says so in its query, whose lines (an action too) then go
     * nowhere; an action goes over an open chat; closing the query closes the chat.
     */
    @Test
    public void endsDccChats() throws Exception {
        IrcServer jo = peer("jo", "#t", LocalIrc.calls());
        final List<IrcServer.DccOffer> offers = offers(jo);
        session.getServer().sendString("/ctcp dcc chat jo");
        await(() -> 1 == offers.size());
        // Connecting and closing at once ends the chat from jo's side.
        new Socket(offers.get(0).address, offers.get(0).port).close();
        await(() -> null != session.getController("=jo") && log("=jo").contains("DCC: chat with jo ended"));
        session.getController("=jo").getTarget().sendString("hi jo");
        session.getController("=jo").getTarget().sendString("/me waves");
        // The whois reply is a marker: by then the two lines above have been handled. Lines from
        // the ended chat must not have gone to the server as messages to "=jo".
        session.getServer().sendString("/whois nobody");
        await(() -> log("127.0.0.1").contains("nobody No such nick"));
        assertFalse(log("127.0.0.1").contains("=jo No such nick"));

        session.getServer().sendString("/ctcp dcc chat jo");
        await(() -> 2 == offers.size());
        Socket peer = new Socket(offers.get(1).address, offers.get(1).port);
        peer.getOutputStream().write("again\n".getBytes());
        await(() -> log("=jo").contains("<jo> again"));
        session.getController("=jo").getTarget().sendString("/me waves");
        peer.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
        // Over DCC chat an action is sent as a CTCP ACTION line, framed by \001.
        assertEquals("\001ACTION waves\001", in.readLine());
        session.getController("=jo").getWindow().leaveChannel();
        // -1 is end of stream: leaving the query closed the chat socket.
        assertEquals(-1, in.read());
        jo.disconnect("bye");
    }
}
