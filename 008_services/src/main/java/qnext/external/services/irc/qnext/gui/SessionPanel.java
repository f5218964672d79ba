package qnext.external.services.irc.qnext.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcDispatcher;
import qnext.external.services.irc.core.IrcServer;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.server.ServerInfo;
import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.config.Settings;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyConfig;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry;
import qnext.external.services.irc.qnext.gui.qnext.view.widgets.StatusPanel;
import qnext.services.api.SkinAPI;

/**
 * One IRC session: the connection to a server, a tab per chat (server status, channels and
 * queries) and the status line; it reports the nicks of the notify list coming online. The server is the third-party server of the settings when one is
 * set, else the settings' host, else the first server of the server list.
 */
public class SessionPanel extends JPanel implements IrcServer.SessionListener {

    /**
     * Colours nicks by the sex given in their user info ("age/sex/location").
     */
    public class NickColorizer {

        public Color colorFor(String userInfo, Color male, Color female, Color defaultColor) {
            // Splits on runs of "/" or space: "23/m/paris" gives ["23","m","paris"]. The second
            // field is matched, ignoring case, against "aslmale" and "aslfemale". Fewer than two
            // fields gives the default colour.
            String[] asl = userInfo.split("[/ ]+");
            if (asl.length < 2) return defaultColor;
            if (asl[1].equalsIgnoreCase(settings.getString("aslmale"))) return male;
            if (asl[1].equalsIgnoreCase(settings.getString("aslfemale"))) return female;
            return defaultColor;
        }

        public String describe(String userInfo) {
            // "23/m paris" becomes "23, m, paris".
            return userInfo.replaceAll("[/ ]+", ", ");
        }
    }

    private static final Color[] COLORS = { Color.BLACK, Color.GRAY, Color.RED, Color.GREEN, new Color(0, 0, 180),
        new Color(200, 0, 120) };

    final IrcHandler handler;

    private final Settings settings;

    private final StatusPanel statusPanel = new StatusPanel();

    private final StatusListener statusListener;

    private final JTabbedPane tabs = new JTabbedPane();

    /**
     * Keyed by lower-cased chat name, so lookups ignore case. A concurrent map because listener
     * callbacks write it while mouse handlers and close() read it.
     */
    private final Map controllers = new ConcurrentHashMap();

    private final NickColorizer colorizer = new NickColorizer();

    private IrcServer server;

    /** Asks the server which nicks of the notify list are online. */
    private java.util.Timer notifyTimer;

    /** The nicks of the notify list last found online. */
    private final java.util.Set online = new java.util.HashSet();

    public SessionPanel(IrcHandler handler) {
        super(new BorderLayout());
        this.handler = handler;
        settings = handler.getConfiguration().getPropertyStore();
        statusListener = new StatusListener(this);
        add(tabs, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);
        tabs.addMouseListener(new MouseAdapter() {
            // Both press and release are checked because platforms differ in which one is the
            // popup trigger.
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            /** A double click on a channel's tab opens its mode editor. */
            public void mouseClicked(MouseEvent e) {
                int index = tabs.indexAtLocation(e.getX(), e.getY());
                // Only a double click on a tab counts.
                if (2 != e.getClickCount() || index < 0) return;
                // A tab component's name is its chat name, set in opened().
                ChatController controller = getController(tabs.getComponentAt(index).getName());
                if (controller instanceof ChannelController) ChannelModeDialog.open((ChannelController) controller);
            }
        });
    }

    /**
     * Connects to the server of the settings with the nick of the settings, on a thread of its
     * own; the status line tells how it went.
     */
    public void connect() {
        String host = settings.getString("thirdpartyhost");
        String port = settings.getString("thirdpartyport");
        // The third-party host is used only when it is set and "thirdpartyalwaysconnect" is on;
        // otherwise the plain host and port are used.
        if (null == host || 0 == host.length() || false == settings.getBoolean("thirdpartyalwaysconnect")) {
            host = settings.getString("host");
            port = settings.getString("port");
        }
        String password = settings.getString("password");
        // With no host at all, the first server of the list is used, with its first port and its
        // own password.
        if (null == host || 0 == host.length()) {
            ServerInfo[] servers = settings.getServerList().toArray();
            if (0 == servers.length) {
                statusListener.showConnection("No server", false);
                return;
            }
            host = servers[0].getHost();
            port = Integer.toString(servers[0].getPorts()[0]);
            password = servers[0].getPassword();
        }
        // The port must be a decimal number; surrounding spaces are trimmed.
        server = new IrcServer(host, Integer.parseInt(port.trim()), password, settings.getString("nick"),
            settings.getString("alternatenick"), settings.getString("userid"), settings.getString("name"));
        server.addSessionListener(this);
        server.setDccSettings(handler.getConfiguration().getOptionsConfig().getSettings().getGeneral());
        // The status tab is opened before connecting, so a connect error finds a log via
        // controller(server).
        opened(server);
        // Connecting blocks, so it runs off the calling thread.
        new Thread("IRC connect " + host) {
            public void run() {
                try {
                    server.connect();
                } catch (IOException e) {
                    controller(server).owner.reportReceived("Cannot connect: " + e, server);
                    statusListener.showConnection(e.toString(), false);
                }
            }
        }.start();
    }

    public void disconnect() {
        if (null != server) server.disconnect(settings.getString("quitmessage"));
    }

    public IrcServer getServer() {
        return server;
    }

    /** The controller of the chat of the name, or null. */
    public ChatController getController(String name) {
        // The name must not be null; it is lower-cased like the keys.
        return (ChatController) controllers.get(name.toLowerCase());
    }

    private ChatController controller(IrcTarget target) {
        return getController(target.getChannelName());
    }

    /*
    ========================================================
        Settings of the views
    ========================================================
    */

    public SkinAPI getSkinAPI() {
        return handler.getSkinAPI();
    }

    public boolean isOptionEnabled(String option) {
        return "showstatus".equals(option);
    }

    public Settings getSettings() {
        return settings;
    }

    public JComponent getStatusPanel() {
        return statusPanel;
    }

    public boolean isNickColoringEnabled() {
        return settings.getBoolean("asl");
    }

    public Font getNickFont() {
        return getFont();
    }

    public NickColorizer getNickColorizer() {
        return colorizer;
    }

    public Color getColor(int index) {
        // Wraps around: index 6 gives BLACK and 7 gives GRAY.
        return COLORS[index % COLORS.length];
    }

    /*
    ========================================================
        Chats
    ========================================================
    */

    private void opened(final IrcTarget target) {
        // An IrcChannel that is not a channel (a query) gets a plain controller without a nick
        // list.
        final boolean channel = target instanceof IrcChannel && ((IrcChannel) target).isChannel();
        ChatComponent view = new ChatComponent(channel, getSkinAPI().getSkin(), handler.getSpellChecker(),
            handler.getEmoticons(), handler.getUrlOpener(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The typed line is handed to the target's sendString through IrcDispatcher,
                    // not sent on the input thread.
                    IrcDispatcher.invokeLater(target, "sendString", new Object[] { e.getActionCommand() });
                }
            });
        view.setName(target.getChannelName());
        ChatController controller = channel ? new ChannelController(this, (IrcChannel) target, view)
            : new ChatController(this, target, view);
        // A chat whose name differs only in case replaces the earlier entry.
        controllers.put(target.getChannelName().toLowerCase(), controller);
        // Targets that are not IrcChannels, meaning the server's status chat, listen on the
        // server.
        if (target instanceof IrcChannel) ((IrcChannel) target).addChannelListener(controller.owner);
        else server.addChannelListener(controller.owner);
        dock(controller);
    }

    public void targetOpened(IrcChannel target) {
        opened(target);
    }

    public void targetClosed(IrcChannel target) {
        // An unknown name returns early, so closing twice is harmless.
        final ChatController controller = (ChatController) controllers.remove(target.getChannelName().toLowerCase());
        if (null == controller) return;
        undock(controller);
        controller.close();
    }

    /** Puts the chat's view back among the session's tabs. */
    void dock(final ChatController controller) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                // Adds the tab only when it is missing, so docking twice gives one tab; the chat
                // is selected either way.
                if (tabs.indexOfComponent(controller.view) < 0) tabs.addTab(controller.getTitle(), controller.view);
                tabs.setSelectedComponent(controller.view);
            }
        });
    }

    /** Takes the chat's view out of the session's tabs. */
    void undock(final ChatController controller) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                tabs.remove(controller.view);
            }
        });
    }

    /** The menu of a chat's tab: leave, and show or hide its detached window. */
    private void popup(MouseEvent e) {
        if (false == e.isPopupTrigger()) return;
        int index = tabs.indexAtLocation(e.getX(), e.getY());
        if (index < 0) return;
        ChatController controller = getController(tabs.getComponentAt(index).getName());
        // The status chat gets no menu, since it cannot be detached.
        if (null != controller && controller.isDetachable())
            new FramePopupMenu(getSkinAPI()).show(controller.getWindow(), e);
    }

    /*
    ========================================================
        Connection
    ========================================================
    */

    public void connected(IrcServer connection, boolean connected) {
        statusListener.showConnection(connection.getChannelName(), connected);
        if (false == connected) return;
        watchNotifyList(connection);
        String channel = settings.getString("thirdpartychannel");
        // The third-party channel is tried first, then the default channel; with neither, nothing
        // is joined.
        if (null == channel || 0 == channel.length()) channel = settings.getString("defaultchannel");
        if (null != channel && channel.length() > 0) connection.sendString("/join " + channel);
    }

    /**
     * A file offered by DCC: it goes where the file filters say; the user is asked first when the
     * rule asks and the DCC settings do not accept files, and nothing is taken when it rejects. A
     * chat offered is answered by chatOffered. Offers are answered on the skin thread, so that a
     * question does not hold the connection's reader.
     */
    public void dccOffered(final IrcServer connection, final IrcServer.DccOffer offer) {
        // Returns at once on the calling thread; the offer is handled again on the event thread.
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dccOffered(connection, offer);
                }
            });
            return;
        }
        if (offer.chat) {
            chatOffered(connection, offer);
            return;
        }
        // Filled in by destinationFor when the user must be asked.
        final boolean[] ask = new boolean[1];
        final File destination = handler.destinationFor(offer.fileName, offer.sender, ask);
        final ChatOwner log = controller(connection).owner;
        // Null means the file filters reject the file.
        if (null == destination) {
            log.reportReceived("DCC: refused " + offer.fileName + " from " + offer.sender, connection);
            return;
        }
        // The question is asked only when the rule wants it and auto-accept is off. Answering No
        // or closing the dialog takes nothing and logs nothing.
        if (ask[0] && false == handler.getConfiguration().getOptionsConfig().getSettings().getGeneral().getAutoAcceptFiles()
            && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "Accept " + offer.fileName + " ("
            + offer.size + " bytes) from " + offer.sender + "?", "DCC", JOptionPane.YES_NO_OPTION)) return;
        // onStart and onFinish bracket the transfer even when it fails with an IOException.
        new Thread("DCC receive " + offer.fileName) {
            public void run() {
                statusListener.onStart();
                try {
                    connection.receiveFile(offer, destination);
                    log.reportReceived("DCC: received " + destination, connection);
                } catch (IOException e) {
                    log.reportReceived("DCC: failed " + offer.fileName + ": " + e, connection);
                }
                statusListener.onFinish();
            }
        }.start();
    }

    /**
     * A chat offered by DCC: taken at once when the DCC settings accept chats, else when the user
     * agrees; it is held in the query "=nick".
     */
    private void chatOffered(final IrcServer connection, final IrcServer.DccOffer offer) {
        // Runs on the event thread via dccOffered, so the dialog blocks no reader.
        if (false == handler.getConfiguration().getOptionsConfig().getSettings().getGeneral().getAutoAcceptChat()
            && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "Chat with " + offer.sender + "?", "DCC",
                JOptionPane.YES_NO_OPTION)) return;
        new Thread("DCC chat " + offer.sender) {
            public void run() {
                try {
                    connection.acceptChat(offer);
                } catch (IOException e) {
                    controller(connection).owner.reportReceived("DCC: chat with " + offer.sender + " failed: " + e, connection);
                }
            }
        }.start();
    }

    /**
     * Asks the server every 5 s which nicks of the notify list are online, while the list is
     * enabled.
     */
    private void watchNotifyList(final IrcServer connection) {
        // The list is read once per connect; later edits take effect on the next connect.
        final NotifyConfig notify = handler.getConfiguration().getNotifyConfig().getConfig();
        if (false == notify.isEnabled() || notify.getItems().isEmpty()) return;
        final StringBuffer nicks = new StringBuffer();
        // Each nick is prefixed by a space: entries al and bo give "ISON al bo".
        for (Iterator it = notify.getItems().iterator(); it.hasNext();) nicks.append(' ').append(((NotifyEntry) it.next()).getNick());
        // The first query goes out at once, then one every 5000 ms; ticks while not logged in send
        // nothing.
        notifyTimer = new java.util.Timer("IRC notify", true);
        notifyTimer.schedule(new java.util.TimerTask() {
            public void run() {
                if (connection.isLoggedIn()) connection.sendRaw("ISON" + nicks);
            }
        }, 0, 5000);
    }

    /**
     * Reports the nicks of the notify list that came online or went offline; a whois is asked for
     * those whose entry wants it.
     */
    public synchronized void online(IrcServer connection, String[] nicks) {
        // Compared against the previous reply, with exact case, so each change is reported once.
        java.util.Set now = new java.util.HashSet(java.util.Arrays.asList(nicks));
        ChatOwner log = controller(connection).owner;
        for (Iterator it = handler.getConfiguration().getNotifyConfig().getConfig().getItems().iterator(); it.hasNext();) {
            NotifyEntry entry = (NotifyEntry) it.next();
            boolean was = online.contains(entry.getNick()), is = now.contains(entry.getNick());
            if (is && false == was) {
                log.reportReceived("* " + entry.getNick() + " is online " + entry.getNote(), connection);
                if (entry.isPerformWhois()) connection.sendString("/whois " + entry.getNick());
            }
            else if (was && false == is) log.reportReceived("* " + entry.getNick() + " went offline", connection);
        }
        // This reply becomes the baseline for the next one.
        online.clear();
        online.addAll(now);
    }

    /** Closes every chat and the connection. */
    public void close() {
        // The timer is stopped first, so no ISON is sent after the quit.
        if (null != notifyTimer) notifyTimer.cancel();
        disconnect();
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                tabs.removeAll();
            }
        });
        // The concurrent map allows iterating while controllers close.
        for (Iterator it = controllers.values().iterator(); it.hasNext();) ((ChatController) it.next()).close();
        controllers.clear();
        statusListener.onClose();
    }
}
