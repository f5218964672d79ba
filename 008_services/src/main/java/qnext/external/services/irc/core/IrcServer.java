package qnext.external.services.irc.core;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;

/**
 * One connection to an IRC server: logs in with a nick, turns typed "/commands" into IRC
 * commands, reads what the server sends and tells the channels' listeners. It answers CTCP
 * requests, keeps the ignore list and moves files by DCC.
 */
public class IrcServer extends IrcTarget {

    /**
     * Hears the connection: login and logout, channels and queries opened and closed, and files
     * offered by DCC.
     */
    public interface SessionListener {

        void connected(IrcServer server, boolean connected);

        void targetOpened(IrcChannel target);

        void targetClosed(IrcChannel target);

        void dccOffered(IrcServer server, DccOffer offer);

        /** The nicks of an ISON request that are online. */
        void online(IrcServer server, String[] nicks);
    }

    /**
     * A file offered to us by DCC SEND, or a chat by DCC CHAT.
     */
    public static class DccOffer {

        public final String sender;

        public final String fileName;

        public final String address;

        public final int port;

        public final long size;

        public final boolean chat;

        DccOffer(String sender, String fileName, String address, int port, long size, boolean chat) {
            this.sender = sender;
            this.fileName = fileName;
            this.address = address;
            this.port = port;
            this.size = size;
            this.chat = chat;
        }
    }

    private final String host;

    private final int port;

    private final String password;

    private final String userName;

    private final String realName;

    private final String altNick;

    private volatile String nick;

    private volatile boolean loggedIn;

    /**
     * Both socket and out stay null until connect.
     */
    private Socket socket;

    private Writer out;

    /**
     * Keyed by the lower-cased name, so lookups ignore case; the name itself is kept as given.
     */
    private final Map targets = new ConcurrentHashMap();

    /**
     * Held lower-cased and guarded by this object's lock.
     */
    private final Set ignored = new HashSet();

    private final List serverListeners = new CopyOnWriteArrayList();

    private final List sessionListeners = new CopyOnWriteArrayList();

    /** The writers of the open DCC chats, by the name of their query ("=nick"). */
    private final Map chats = new ConcurrentHashMap();

    /** The DCC settings that our offers and sends follow. */
    private DccGeneralSettings dcc = new DccGeneralSettings();

    public IrcServer(String host, int port, String password, String nick, String altNick, String userName,
        String realName) {
        super(null);
        // The server itself can't be handed to super, so its server field is set here to point
        // back to itself.
        this.server = this;
        this.host = host;
        this.port = port;
        this.password = password;
        this.nick = nick;
        this.altNick = altNick;
        // An empty user or real name falls back to the nick.
        this.userName = (null == userName || 0 == userName.length()) ? nick : userName;
        this.realName = (null == realName || 0 == realName.length()) ? nick : realName;
    }

    /**
     * Opens the connection and logs in; the reader thread then hands on what the server sends.
     */
    public void connect() throws IOException {
        socket = new Socket(host, port);
        // out must be set before the first sendRaw, which writes to it.
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // PASS has to come before NICK and USER in the IRC login.
        if (null != password && password.length() > 0) sendRaw("PASS " + password);
        sendRaw("NICK " + nick);
        // The USER parameters are the user name, mode 0, an unused "*", and the real name as
        // trailing text.
        sendRaw("USER " + userName + " 0 * :" + realName);
        Thread reader = new Thread("IRC " + host) {
            public void run() {
                try {
                    for (String line; null != (line = in.readLine());) {
                        try {
                            // A line that fails is printed and skipped, so one bad line does not
                            // end the reader.
                            receive(line);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // connection closed
                }
                // This is reached on end of stream and on a read error alike, so listeners always
                // hear the disconnect.
                disconnected();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void disconnect(String message) {
        // QUIT is sent before the socket is closed so the server gets the message.
        if (null != out) sendRaw("QUIT :" + (null == message ? "" : message));
        try {
            if (null != socket) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public String getChannelName() {
        return host;
    }

    public void leave() {
        disconnect(null);
    }

    public String getNick() {
        return nick;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized boolean isIgnored(String who) {
        // Compared lower-cased, like setIgnored; a null name throws.
        return ignored.contains(who.toLowerCase());
    }

    public IrcChannel getTarget(String name) {
        return (IrcChannel) targets.get(name.toLowerCase());
    }

    public void addChannelListener(ChannelListener listener) {
        serverListeners.add(listener);
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void setDccSettings(DccGeneralSettings dcc) {
        this.dcc = dcc;
    }

    static boolean isChannelName(String name) {
        // A channel name starts with '#', '&', '+' or '!'; anything else is a nick or "=nick".
        return name.length() > 0 && "#&+!".indexOf(name.charAt(0)) >= 0;
    }

    /*
    ========================================================
        Sending
    ========================================================
    */

    public synchronized void sendRaw(String line) {
        try {
            // IRC lines end in CR LF.
            out.write(line + "\r\n");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new IllegalStateException("Not connected to " + host);
        }
    }

    /**
     * Sends a line typed in the target of the name: text goes there as a message, a "/command"
     * is sent as that command.
     */
    void send(String line, String target) {
        // Plain text goes only to a target that is open; otherwise it is dropped.
        if (false == line.startsWith("/")) {
            if (null != getTarget(target)) message(target, line);
            return;
        }
        // For example, "/msg bob hi there" gives command "MSG", rest "bob hi there", and sends "hi
        // there" to bob.
        String[] words = line.substring(1).split(" ", 2);
        String command = words[0].toUpperCase();
        String rest = (words.length > 1) ? words[1].trim() : "";
        // The limit of 3 keeps spaces in the third part, such as a kick reason.
        String[] args = rest.split(" +", 3);
        String arg0 = args[0];
        // The text is cut from rest, not args, so its spaces survive.
        if ("MSG".equals(command) && args.length > 1) message(arg0, rest.substring(arg0.length()).trim());
        else if ("QUERY".equals(command)) {
            openTarget(arg0);
            if (args.length > 1) message(arg0, rest.substring(arg0.length()).trim());
        }
        else if ("ME".equals(command)) {
            // The server does not echo our own lines, so our action is told to the listeners here.
            if (false == deliver(target, "\001ACTION " + rest + "\001")) return;
            IrcChannel channel = getTarget(target);
            if (null != channel) for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).action(rest, nick, channel);
        }
        else if ("JOIN".equals(command)) sendRaw("JOIN " + rest);
        else if ("PART".equals(command)) sendRaw("PART " + (0 == rest.length() ? target : rest));
        else if ("KICK".equals(command) && args.length > 1)
            sendRaw("KICK " + arg0 + " " + args[1] + " :" + (args.length > 2 ? args[2] : nick));
        else if ("TOPIC".equals(command))
            sendRaw("TOPIC " + arg0 + (args.length > 1 ? " :" + rest.substring(arg0.length()).trim() : ""));
        else if ("CTCP".equals(command) && args.length > 1) ctcp(arg0.toUpperCase(), args[1], args.length > 2 ? args[2] : "");
        else if ("IGNORE".equals(command)) setIgnored(arg0, true);
        else if ("UNIGNORE".equals(command)) setIgnored(arg0, false);
        else if ("QUOTE".equals(command)) sendRaw(rest);
        else if ("QUIT".equals(command)) disconnect(rest);
        else sendRaw(command + (0 == rest.length() ? "" : " " + rest));
    }

    private void message(String target, String text) {
        if (false == deliver(target, text)) return;
        IrcChannel channel = getTarget(target);
        if (null != channel) for (Iterator it = channel.listeners().iterator(); it.hasNext();)
            ((ChannelListener) it.next()).messageReceived(text, nick, channel);
    }

    /**
     * Sends the text to the target: over its DCC chat, else to the server; false for the query of
     * a DCC chat that has ended, whose lines go nowhere.
     */
    private boolean deliver(String target, String text) {
        Writer chat = (Writer) chats.get(target.toLowerCase());
        // A "=nick" target with no chat writer is a DCC chat that has ended.
        if (null == chat && target.startsWith("=")) return false;
        if (null == chat) sendRaw("PRIVMSG " + target + " :" + text);
        else try {
            // DCC chat lines end in "\n" only.
            chat.write(text + "\n");
            chat.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends a CTCP request: "/CTCP PING nick", or "/CTCP DCC SEND nick path" and
     * "/CTCP DCC CHAT nick".
     */
    private void ctcp(String command, String second, String rest) {
        if ("DCC".equals(command)) {
            String[] dcc = rest.split(" +", 2);
            // "/CTCP DCC SEND bob /a b" gives dcc ["bob", "/a b"], and the limit of 2 keeps spaces
            // in the path. Anything else offers a chat to dcc[0].
            if ("SEND".equalsIgnoreCase(second) && dcc.length > 1) sendFile(dcc[0], new File(dcc[1]));
            else offerChat(dcc[0]);
        }
        else if ("PING".equals(command)) sendRaw("PRIVMSG " + second + " :\001PING " + System.currentTimeMillis() + "\001");
        else sendRaw("PRIVMSG " + second + " :\001" + command + (0 == rest.length() ? "" : " " + rest) + "\001");
    }

    private synchronized void setIgnored(String who, boolean ignore) {
        if (ignore) ignored.add(who.toLowerCase());
        else ignored.remove(who.toLowerCase());
    }

    /*
    ========================================================
        Receiving
    ========================================================
    */

    /**
     * Handles one line from the server: ":prefix COMMAND params :trailing".
     */
    void receive(String line) {
        String prefix = "";
        if (line.startsWith(":")) {
            int space = line.indexOf(' ');
            // A prefixed line with no space throws here; the reader loop prints it and goes on.
            prefix = line.substring(1, space);
            line = line.substring(space + 1);
        }
        String trailing = null;
        // The trailing part starts at the first " :" and may hold spaces. For example, ":a!b@c
        // PRIVMSG #x :hi there" gives prefix "a!b@c", command PRIVMSG and params ["#x", "hi
        // there"].
        int colon = line.indexOf(" :");
        if (colon >= 0) {
            trailing = line.substring(colon + 2);
            line = line.substring(0, colon);
        }
        String[] parts = line.split(" +");
        String command = parts[0].toUpperCase();
        String[] params = new String[parts.length - 1 + (null == trailing ? 0 : 1)];
        System.arraycopy(parts, 1, params, 0, parts.length - 1);
        if (null != trailing) params[params.length - 1] = trailing;
        // This is the nick before "!"; a server prefix with no "!" stays whole.
        String from = prefix.split("!", 2)[0];

        // The server drops clients that leave a PING unanswered.
        if ("PING".equals(command)) sendRaw("PONG :" + (params.length > 0 ? params[0] : ""));
        else if ("001".equals(command)) {
            // The welcome's first parameter is our nick as the server took it.
            nick = params[0];
            loggedIn = true;
            for (Iterator it = sessionListeners.iterator(); it.hasNext();) ((SessionListener) it.next()).connected(this, true);
            report(params[params.length - 1]);
        }
        else if ("433".equals(command) && false == loggedIn) {
            // Before login only. A taken nick tries the alternative once, then adds "_": "bob" and
            // "rob" both taken gives "rob", then "rob_", then "rob__".
            nick = (null != altNick && altNick.length() > 0 && false == altNick.equals(nick)) ? altNick : nick + "_";
            sendRaw("NICK " + nick);
        }
        else if ("JOIN".equals(command)) {
            String name = params[0];
            if (from.equalsIgnoreCase(nick)) {
                openTarget(name);
                // Asks for the channel modes, which the 324 reply fills in.
                sendRaw("MODE " + name);
            }
            else {
                IrcChannel channel = getTarget(name);
                if (null == channel) return;
                channel.putNick(from, "");
                for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                    ((ChannelListener) it.next()).nickJoin(from, prefix, channel);
            }
        }
        else if ("PART".equals(command)) {
            IrcChannel channel = getTarget(params[0]);
            if (null == channel) return;
            // Our own PART closes the target.
            if (from.equalsIgnoreCase(nick)) closeQuery(channel);
            else {
                channel.removeNick(from);
                for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                    ((ChannelListener) it.next()).nickPart(from, prefix, channel);
            }
        }
        else if ("KICK".equals(command)) {
            IrcChannel channel = getTarget(params[0]);
            if (null == channel) return;
            channel.removeNick(params[1]);
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).nickKick(params[1], prefix, params.length > 2 ? params[2] : "", channel);
            // The listeners hear our own kick before the channel closes.
            if (params[1].equalsIgnoreCase(nick)) closeQuery(channel);
        }
        else if ("QUIT".equals(command)) {
            // QUIT names no channel, so every target holding the nick is told.
            for (Iterator t = targets.values().iterator(); t.hasNext();) {
                IrcChannel channel = (IrcChannel) t.next();
                if (channel.removeNick(from)) for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                    ((ChannelListener) it.next()).nickQuit(from, prefix, channel);
            }
        }
        else if ("NICK".equals(command)) {
            // Compared with the old nick before it is replaced.
            if (from.equalsIgnoreCase(nick)) nick = params[0];
            for (Iterator t = targets.values().iterator(); t.hasNext();) {
                IrcChannel channel = (IrcChannel) t.next();
                if (false == channel.hasNick(from)) continue;
                // Only "@" carries over to the new nick; a "+" it held is dropped.
                String mark = channel.isOperator(from) ? "@" : "";
                channel.removeNick(from);
                channel.putNick(params[0], mark);
                for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                    ((ChannelListener) it.next()).nickChanged(from, params[0], channel);
            }
        }
        else if ("PRIVMSG".equals(command) || "NOTICE".equals(command)) {
            if (isIgnored(from)) return;
            String text = params[params.length - 1];
            boolean notice = "NOTICE".equals(command);
            // CTCP is wrapped in \001; the length check leaves a lone "\001" as text.
            if (text.startsWith("\001") && text.endsWith("\001") && text.length() > 1) {
                ctcpReceived(from, prefix, params[0], text.substring(1, text.length() - 1), notice);
                return;
            }
            IrcTarget target;
            if (isChannelName(params[0])) target = getTarget(params[0]);
            else if (notice || 0 == from.length() || from.indexOf('.') >= 0) target = this;
            else target = openTarget(from);
            if (null == target) return;
            // The server target has its own listeners, separate from the channels'.
            List listeners = (target == this) ? serverListeners : ((IrcChannel) target).listeners();
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                if (notice) ((ChannelListener) it.next()).noticeReceived(text, prefix, target);
                else ((ChannelListener) it.next()).messageReceived(text, prefix, target);
            }
        }
        else if ("MODE".equals(command) && isChannelName(params[0])) modeReceived(prefix, params);
        else if ("TOPIC".equals(command)) {
            IrcChannel channel = getTarget(params[0]);
            if (null == channel) return;
            channel.setTopic(params[1]);
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).topicChanged(params[1], prefix, channel);
        }
        else if ("324".equals(command)) {
            // Numeric replies start with our nick, so the channel is params[1]. For 324 the modes
            // and their arguments follow it.
            IrcChannel channel = getTarget(params[1]);
            if (null == channel) return;
            StringBuffer modes = new StringBuffer();
            for (int i = 2; i < params.length; i++) modes.append(i > 2 ? " " : "").append(params[i]);
            channel.setModes(modes.toString());
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).modeApply(prefix, modes.toString(), channel);
        }
        else if ("332".equals(command)) {
            IrcChannel channel = getTarget(params[1]);
            if (null == channel) return;
            channel.setTopic(params[2]);
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).topicChanged(params[2], prefix, channel);
        }
        else if ("353".equals(command)) {
            IrcChannel channel = getTarget(params[2]);
            if (null == channel) return;
            // 353 gives our nick, the channel type, the channel, then the names.
            String[] names = params[3].trim().split(" +");
            for (int i = 0; i < names.length; i++) channel.addName(names[i]);
        }
        else if ("366".equals(command)) {
            IrcChannel channel = getTarget(params[1]);
            if (null == channel) return;
            String[][] names = channel.takeNames();
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).nickSet(names[0], names[1], channel);
        }
        else if ("367".equals(command) || "346".equals(command)) {
            IrcChannel channel = getTarget(params[1]);
            if (null == channel) return;
            // 367 and 346 give our nick, the channel, the mask, then the setter, if any.
            String setter = params.length > 3 ? params[3] : "";
            for (Iterator it = channel.listListeners().iterator(); it.hasNext();) {
                BansInvitesListListener l = (BansInvitesListListener) it.next();
                if ("367".equals(command)) l.bansListAdd(params[2], setter, channel);
                else l.invitesListAdd(params[2], setter, channel);
            }
        }
        else if ("368".equals(command) || "347".equals(command)) {
            IrcChannel channel = getTarget(params[1]);
            if (null == channel) return;
            for (Iterator it = channel.listListeners().iterator(); it.hasNext();) {
                BansInvitesListListener l = (BansInvitesListListener) it.next();
                if ("368".equals(command)) l.bansListEnd(channel);
                else l.invitesListEnd(channel);
            }
        }
        else if ("303".equals(command)) {
            // An ISON reply with no names gives an empty array, not [""].
            String[] nicks = (params.length < 2 || 0 == params[1].trim().length()) ? new String[0] : params[1].trim().split(" +");
            for (Iterator it = sessionListeners.iterator(); it.hasNext();) ((SessionListener) it.next()).online(this, nicks);
        }
        else if ("341".equals(command)) {
            // 341 gives our nick, the invited nick, then the channel.
            IrcChannel channel = getTarget(params[2]);
            if (null != channel) for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).nickInvited(params[1], prefix, channel);
        }
        else if ("311".equals(command) || "312".equals(command) || "317".equals(command) || "319".equals(command)) {
            StringBuffer text = new StringBuffer();
            // params[0], our nick, is left out of the text.
            for (int i = 1; i < params.length; i++) text.append(i > 1 ? " " : "").append(params[i]);
            report(text.toString());
            for (Iterator t = targets.values().iterator(); t.hasNext();) {
                IrcChannel channel = (IrcChannel) t.next();
                if (channel.hasNick(params[1]) && "311".equals(command))
                    for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                        ((ChannelListener) it.next()).nickWhoisUpdated(params[params.length - 1], params[1], channel);
            }
        }
        else {
            StringBuffer text = new StringBuffer();
            for (int i = 1; i < params.length; i++) text.append(i > 1 ? " " : "").append(params[i]);
            // A line with no parameters reports its command.
            if (0 == params.length) text.append(command);
            report(text.toString());
        }
    }

    private void report(String text) {
        for (Iterator it = serverListeners.iterator(); it.hasNext();) ((ChannelListener) it.next()).reportReceived(text, this);
    }

    /**
     * A channel mode change: "+o nick", "-b mask", "+k key", "+l 10", "+nt"... Modes with an
     * argument are told one by one; the channel's modes are then asked again.
     */
    private void modeReceived(String prefix, String[] params) {
        IrcChannel channel = getTarget(params[0]);
        if (null == channel) return;
        String modes = params[1];
        int arg = 2;
        char sign = '+';
        for (int i = 0; i < modes.length(); i++) {
            char c = modes.charAt(i);
            if ('+' == c || '-' == c) {
                sign = c;
                continue;
            }
            boolean hasArg = "ovhbeIk".indexOf(c) >= 0 || ('l' == c && '+' == sign);
            // A mode whose argument is missing is skipped without using one.
            if (false == hasArg || arg >= params.length) continue;
            String value = params[arg++];
            if ('o' == c || 'v' == c) channel.markNick(value, 'o' == c ? "@" : "+", '+' == sign);
            for (Iterator it = channel.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).nickModeApply(value, "" + sign + c, value, channel);
        }
        StringBuffer all = new StringBuffer();
        for (int i = 1; i < params.length; i++) all.append(i > 1 ? " " : "").append(params[i]);
        for (Iterator it = channel.listeners().iterator(); it.hasNext();)
            ((ChannelListener) it.next()).modeApply(prefix, all.toString(), channel);
        // The modes are asked again so getModes stays current; the 324 reply tells modeApply a
        // second time.
        sendRaw("MODE " + channel.getChannelName());
    }

    /**
     * Handles a CTCP request, or a reply when it came by NOTICE.
     */
    private void ctcpReceived(String from, String prefix, String to, String text, boolean reply) {
        String[] words = text.split(" ", 2);
        String command = words[0].toUpperCase();
        String rest = (words.length > 1) ? words[1] : "";
        if ("ACTION".equals(command)) {
            // An action sent privately opens a query with the sender.
            IrcChannel target = isChannelName(to) ? getTarget(to) : openTarget(from);
            if (null != target) for (Iterator it = target.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).action(rest, prefix, target);
            return;
        }
        // Replies are only reported, never answered, so two clients can't answer each other
        // forever.
        if (reply) {
            report("CTCP " + command + " reply from " + from + ": " + rest);
            return;
        }
        report("CTCP " + command + " from " + from);
        if ("VERSION".equals(command)) ctcpReply(from, "VERSION Chatware IRC");
        else if ("PING".equals(command)) ctcpReply(from, text);
        else if ("TIME".equals(command)) ctcpReply(from, "TIME " + new Date());
        else if ("DCC".equals(command)) {
            String[] dcc = rest.split(" +");
            // CHAT needs "CHAT name ip port"; SEND needs "SEND file ip port size".
            boolean chat = dcc.length >= 4 && "CHAT".equalsIgnoreCase(dcc[0]);
            if (chat || dcc.length >= 5 && "SEND".equalsIgnoreCase(dcc[0])) {
                // The address is one unsigned 32-bit decimal: 16909060 gives 1.2.3.4. A number
                // that does not parse throws, and the reader loop skips the line.
                long ip = Long.parseLong(dcc[2]);
                String address = ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
                // Only the last path element of the offered name is kept.
                DccOffer offer = new DccOffer(from, new File(dcc[1]).getName(), address, Integer.parseInt(dcc[3]),
                    chat ? 0 : Long.parseLong(dcc[4]), chat);
                for (Iterator it = sessionListeners.iterator(); it.hasNext();)
                    ((SessionListener) it.next()).dccOffered(this, offer);
            }
        }
    }

    private void ctcpReply(String to, String text) {
        sendRaw("NOTICE " + to + " :\001" + text + "\001");
    }

    /**
     * The channel or query of the name, made and told to the session listeners when new.
     */
    IrcChannel openTarget(String name) {
        // The lookup ignores case, so "#A" and "#a" are one target.
        IrcChannel target = getTarget(name);
        if (null != target) return target;
        target = new IrcChannel(this, name);
        targets.put(name.toLowerCase(), target);
        for (Iterator it = sessionListeners.iterator(); it.hasNext();) ((SessionListener) it.next()).targetOpened(target);
        return target;
    }

    void closeQuery(IrcChannel target) {
        // A target that is not open is ignored, so listeners never hear a close twice.
        if (null == targets.remove(target.getChannelName().toLowerCase())) return;
        Writer chat = (Writer) chats.remove(target.getChannelName().toLowerCase());
        if (null != chat) try {
            chat.close();
        } catch (IOException e) {
            // closed
        }
        for (Iterator it = sessionListeners.iterator(); it.hasNext();) ((SessionListener) it.next()).targetClosed(target);
    }

    /**
     * Called once the reader ends; listeners then hear the connection as down.
     */
    private void disconnected() {
        loggedIn = false;
        for (Iterator it = sessionListeners.iterator(); it.hasNext();) ((SessionListener) it.next()).connected(this, false);
    }

    /*
    ========================================================
        DCC
    ========================================================
    */

    /** Our address in an offer: the local address of the DCC settings, else the connection's. */
    private String address() throws IOException {
        String local = dcc.getLocalAddress().trim();
        // Only the first four bytes are used, as for an IPv4 address.
        byte[] a = (0 == local.length() ? socket.getLocalAddress() : InetAddress.getByName(local)).getAddress();
        // Packed into the unsigned decimal that DCC expects; "& 255L" keeps bytes over 127 from
        // turning negative.
        return Long.toString(((a[0] & 255L) << 24) | ((a[1] & 255L) << 16) | ((a[2] & 255L) << 8) | (a[3] & 255L));
    }

    /**
     * A listener for an offer: on the first free port of the DCC settings' range (any port when
     * none is set), waiting the settings' timeout for the nick to connect.
     */
    private ServerSocket listen() throws IOException {
        // An empty or unparseable first port gives 0, any free port; the last port defaults to the
        // first.
        int first = port(dcc.getFirstPort(), 0), last = port(dcc.getLastPort(), first);
        for (int port = first;; port++) {
            try {
                // The backlog is 1, bound to the local address of the server connection.
                ServerSocket listener = new ServerSocket(port, 1, socket.getLocalAddress());
                // The timeout is set in seconds and counted here in milliseconds; accept then
                // fails with an IOException, which the thread drops.
                listener.setSoTimeout(dcc.getTimeout() * 1000);
                return listener;
            } catch (BindException e) {
                // Ports that are taken are skipped until the last port of the range.
                if (port >= last) throw e;
            }
        }
    }

    /**
     * The port in the text, or otherwise when it is not a number.
     */
    private static int port(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Offers the file to the nick (DCC SEND) and sends it in blocks of the DCC packet size when
     * the nick connects.
     */
    public void sendFile(String to, final File file) {
        try {
            final ServerSocket listener = listen();
            // DCC parameters are split on spaces, so spaces in the name become "_".
            sendRaw("PRIVMSG " + to + " :\001DCC SEND " + file.getName().replace(' ', '_') + " " + address() + " "
                + listener.getLocalPort() + " " + file.length() + "\001");
            Thread sender = new Thread("DCC send " + file.getName()) {
                public void run() {
                    try {
                        Socket peer = listener.accept();
                        InputStream in = new FileInputStream(file);
                        OutputStream to = peer.getOutputStream();
                        DataInputStream acks = new DataInputStream(peer.getInputStream());
                        byte[] buffer = new byte[dcc.getPacketSize()];
                        int acked = 0;
                        for (int n; (n = in.read(buffer)) > 0;) {
                            to.write(buffer, 0, n);
                            while (acks.available() >= 4) acked = acks.readInt();
                        }
                        to.flush();
                        in.close();
                        // The socket is held until the receiver acks the full length, so it is not
                        // cut off early.
                        while (acked < file.length()) {
                            // wait for the receiver to take all
                            acked = acks.readInt();
                        }
                        peer.close();
                    } catch (IOException e) {
                        // refused, timed out or closed
                    } finally {
                        try {
                            listener.close();
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            };
            sender.setDaemon(true);
            sender.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a chat to the nick (DCC CHAT) and holds it when the nick connects.
     */
    public void offerChat(final String to) {
        try {
            final ServerSocket listener = listen();
            sendRaw("PRIVMSG " + to + " :\001DCC CHAT chat " + address() + " " + listener.getLocalPort() + "\001");
            Thread chat = new Thread("DCC chat " + to) {
                public void run() {
                    try {
                        Socket peer = listener.accept();
                        // Only one peer is taken, so the listener closes once it connects.
                        listener.close();
                        chat(to, peer);
                    } catch (IOException e) {
                        // refused, timed out or closed
                    } finally {
                        try {
                            listener.close();
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            };
            chat.setDaemon(true);
            chat.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects to the offered chat and holds it; returns when the chat ends.
     */
    public void acceptChat(DccOffer offer) throws IOException {
        chat(offer.sender, new Socket(InetAddress.getByName(offer.address), offer.port));
    }

    /**
     * Holds a DCC chat in the query "=nick": lines sent there go to the peer, the peer's lines
     * (an action as CTCP ACTION) are told to the query's listeners, and its end is reported there.
     */
    private void chat(String with, Socket peer) throws IOException {
        String name = "=" + with;
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
        Writer out = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
        // The writer is registered before the query opens, so lines typed there already go to the
        // peer.
        chats.put(name.toLowerCase(), out);
        IrcChannel target = openTarget(name);
        try {
            for (String line; null != (line = in.readLine());)
                for (Iterator it = target.listeners().iterator(); it.hasNext();)
                    if (line.startsWith("\001ACTION ")) ((ChannelListener) it.next()).action(line.substring(8).replace("\001", ""), with, target);
                    else ((ChannelListener) it.next()).messageReceived(line, with, target);
        } catch (IOException e) {
            // closed with its query
        } finally {
            // The writer is removed only if it is still this one, so a newer chat with the same
            // nick stays.
            chats.remove(name.toLowerCase(), out);
            peer.close();
            for (Iterator it = target.listeners().iterator(); it.hasNext();)
                ((ChannelListener) it.next()).reportReceived("DCC: chat with " + with + " ended", target);
        }
    }

    /**
     * Takes the offered file into the destination, acknowledging what arrived; returns when the
     * file is complete.
     */
    public void receiveFile(DccOffer offer, File destination) throws IOException {
        // Missing parent folders are made.
        if (null != destination.getParentFile()) destination.getParentFile().mkdirs();
        Socket peer = new Socket(InetAddress.getByName(offer.address), offer.port);
        try {
            InputStream in = peer.getInputStream();
            DataOutputStream acks = new DataOutputStream(peer.getOutputStream());
            OutputStream file = new FileOutputStream(destination);
            byte[] buffer = new byte[4096];
            long total = 0;
            // Reading stops at the offered size even if the sender keeps the connection open.
            for (int n; total < offer.size && (n = in.read(buffer)) > 0;) {
                file.write(buffer, 0, n);
                total += n;
                // Each read is acked with the running total as 4 bytes, as the sender expects.
                acks.writeInt((int) total);
            }
            file.close();
        } finally {
            peer.close();
        }
    }
}
