package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel we are on, or a query with one nick: its topic, modes and nicks with their prefixes,
 * and the listeners of what happens there.
 */
public class IrcChannel extends IrcTarget {

    private final String name;

    /**
     * Never null, because setTopic turns null into "".
     */
    private volatile String topic = "";

    private volatile String modes = "";

    /** Nick to the marks it holds ("@", "+", "@+" or ""), in the order the server gave them. */
    private final Map nicks = new LinkedHashMap();

    /**
     * These are copy-on-write lists, so listeners can be added while the reader thread walks them.
     */
    private final List channelListeners = new CopyOnWriteArrayList();

    private final List listListeners = new CopyOnWriteArrayList();

    /**
     * Entries of 353 replies, held until the 366 reply that ends the NAMES list.
     */
    private final List pendingNames = new ArrayList();

    IrcChannel(IrcServer server, String name) {
        super(server);
        this.name = name;
    }

    public String getChannelName() {
        return name;
    }

    /** Whether this is a channel; else it is a query with one nick. */
    public boolean isChannel() {
        return IrcServer.isChannelName(name);
    }

    /** The modes as the server last told them, e.g. "+ntk key". */
    public String getModes() {
        return modes;
    }

    public String getTopic() {
        return topic;
    }

    public synchronized boolean isOperator(String nick) {
        // An unknown nick gives "null", which has no "@", so the answer is false.
        return String.valueOf(nicks.get(nick)).startsWith("@");
    }

    /** The highest mark the nick holds: "@", "+" or "". */
    public synchronized String getPrefix(String nick) {
        String marks = (String) nicks.get(nick);
        // Only the first mark is given: "@+" gives "@".
        return (null == marks) ? "" : marks.substring(0, Math.min(marks.length(), 1));
    }

    public void addChannelListener(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public void addBansInvitesListener(BansInvitesListListener listener) {
        listListeners.add(listener);
    }

    public void leave() {
        // A channel is closed when the server's PART for us comes back; a query is closed here at
        // once.
        if (isChannel()) server.sendRaw("PART " + name);
        else server.closeQuery(this);
    }

    List listeners() {
        return channelListeners;
    }

    List listListeners() {
        return listListeners;
    }

    void setTopic(String topic) {
        this.topic = (null == topic) ? "" : topic;
    }

    void setModes(String modes) {
        this.modes = modes;
    }

    synchronized void addName(String entry) {
        pendingNames.add(entry);
    }

    /** Ends a NAMES reply: the names gathered become the nicks. */
    synchronized String[][] takeNames() {
        // The map is cleared first, so nicks missing from this reply are gone.
        nicks.clear();
        String[] names = new String[pendingNames.size()];
        String[] prefixes = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String entry = (String) pendingNames.get(i);
            int p = 0;
            while (p < entry.length() && "@+%~&".indexOf(entry.charAt(p)) >= 0) p++;
            names[i] = entry.substring(p);
            prefixes[i] = entry.substring(0, Math.min(p, 1));
            nicks.put(names[i], prefixes[i]);
        }
        pendingNames.clear();
        return new String[][] { names, prefixes };
    }

    synchronized void putNick(String nick, String prefix) {
        nicks.put(nick, prefix);
    }

    /** Gives or takes the nick's "@" or "+"; the other mark it holds stays. */
    synchronized void markNick(String nick, String mark, boolean given) {
        // An unknown nick gives "null", which holds neither mark, so the nick is added with just
        // the mark given.
        String marks = String.valueOf(nicks.get(nick));
        boolean op = "@".equals(mark) ? given : marks.startsWith("@");
        boolean voice = "+".equals(mark) ? given : marks.endsWith("+");
        // For example, "@+" taking "@" gives "+", and "" given "+" gives "+".
        nicks.put(nick, (op ? "@" : "") + (voice ? "+" : ""));
    }

    synchronized boolean removeNick(String nick) {
        return null != nicks.remove(nick);
    }

    synchronized boolean hasNick(String nick) {
        return nicks.containsKey(nick);
    }
}
