package qnext.external.services.irc.qnext.gui;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;

/**
 * Owner of one chat's view: it writes what happens on the target into the log and keeps the nick
 * list in order (operators, then voiced nicks, then the others, each by name).
 */
public class ChatOwner implements ChannelListener {

    /**
     * A nick of the list, with its channel prefix ("@", "+" or "") and its user info.
     */
    public static class Nick {

        public final String name;

        public String userInfo = "";

        String mark;

        Nick(String name, String mark) {
            this.name = name;
            this.mark = mark;
        }

        public String prefix() {
            return mark;
        }

        public String toString() {
            return name;
        }

        /**
         * Lower sorts first: 0 for "@", 1 for "+", 2 for any other mark.
         */
        int rank() {
            return "@".equals(mark) ? 0 : "+".equals(mark) ? 1 : 2;
        }
    }

    final ChatComponent view;

    final SessionPanel settings;

    private final IrcTarget connection;

    private final NickList nickList;

    /**
     * Mirrors the nick list index for index. It is only changed under this object's lock.
     */
    private final List nicks = new ArrayList();

    ChatOwner(ChatComponent view, SessionPanel settings, IrcTarget connection) {
        this.view = view;
        this.settings = settings;
        this.connection = connection;
        // Only a real channel gets a nick list. For other targets this is null and every nick-list
        // operation does nothing.
        nickList = (connection instanceof IrcChannel && ((IrcChannel) connection).isChannel()) ? new NickList(this) : null;
    }

    public IrcTarget getConnection() {
        return connection;
    }

    NickList getNickList() {
        return nickList;
    }

    void destroy() {
        if (null != nickList) nickList.destroy();
        view.close();
    }

    /**
     * Listener calls may come off the skin thread, so the append is queued onto it.
     */
    private void log(final String text) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                view.appendLine(text);
            }
        });
    }

    private static String nickOf(String rawHost) {
        // Takes the part before the first "!": "joe!j@host" gives "joe". A string without "!" is
        // returned whole.
        return rawHost.split("!", 2)[0];
    }

    private synchronized void insert(Nick nick) {
        if (null == nickList) return;
        int position = 0;
        while (position < nicks.size()) {
            Nick other = (Nick) nicks.get(position);
            if (other.rank() > nick.rank()
                || (other.rank() == nick.rank() && other.name.compareToIgnoreCase(nick.name) > 0)) break;
            position++;
        }
        nicks.add(position, nick);
        nickList.addNick(nick, position);
    }

    /**
     * Case-insensitive, first match only. The view row is removed at the same index before the
     * list entry. Returns null when not found or when there is no list.
     */
    private synchronized Nick remove(String name) {
        for (int i = 0; null != nickList && i < nicks.size(); i++)
            if (((Nick) nicks.get(i)).name.equalsIgnoreCase(name)) {
                nickList.removeNickAt(i);
                return (Nick) nicks.remove(i);
            }
        return null;
    }

    /*
    ========================================================
        ChannelListener
    ========================================================
    */

    public void reportReceived(String report, IrcTarget conn) {
        log(report);
    }

    /**
     * Replaces the whole list; prefixes must have at least names.length entries. insert() takes
     * the same lock again, which Java allows.
     */
    public synchronized void nickSet(String[] names, String[] prefixes, IrcChannel conn) {
        if (null == nickList) return;
        nicks.clear();
        nickList.clear();
        for (int i = 0; i < names.length; i++) insert(new Nick(names[i], prefixes[i]));
    }

    public void modeApply(String rawHost, String mode, IrcChannel conn) {
        // Only changes made by a user are shown, not the server's answers to MODE queries.
        if (rawHost.indexOf('!') > 0) log("* " + nickOf(rawHost) + " sets mode " + mode);
    }

    public void nickModeApply(String nick, String mode, String modeArg, IrcChannel conn) {
        // Only op or voice changes ("+o", "-v", ...) move a nick. The new mark is read from the
        // channel, not from the mode, and re-inserting keeps the order.
        if (false == mode.endsWith("o") && false == mode.endsWith("v")) return;
        Nick old = remove(nick);
        if (null == old) return;
        old.mark = conn.getPrefix(nick);
        insert(old);
    }

    public void topicChanged(String newTopic, String rawHost, IrcChannel conn) {
        log("* Topic: " + newTopic);
    }

    public void nickChanged(String oldNick, String newNick, IrcChannel conn) {
        Nick old = remove(oldNick);
        // The nick keeps its mark, but its user info starts empty again.
        if (null != old) insert(new Nick(newNick, old.mark));
        log("* " + oldNick + " is now " + newNick);
    }

    public synchronized void nickWhoisUpdated(String whois, String nickInfo, IrcChannel conn) {
        for (int i = 0; i < nicks.size(); i++) {
            Nick nick = (Nick) nicks.get(i);
            if (nick.name.equalsIgnoreCase(nickInfo)) {
                nick.userInfo = whois;
                // Every case-insensitive match is updated. Without a nick list, nicks stays empty
                // and this is never reached.
                nickList.refreshNick(nick);
            }
        }
    }

    public void nickJoin(String nick, String rawHost, IrcChannel conn) {
        // A joining nick has no prefix until a mode change gives it one.
        insert(new Nick(nick, ""));
        log("* " + nick + " joined");
    }

    public void nickQuit(String nick, String rawHost, IrcChannel conn) {
        // Logged even when the nick was not in the list.
        remove(nick);
        log("* " + nick + " quit");
    }

    public void nickPart(String nick, String rawHost, IrcChannel conn) {
        remove(nick);
        log("* " + nick + " left");
    }

    public void nickKick(String nick, String rawHost, String reason, IrcChannel conn) {
        remove(nick);
        log("* " + nick + " was kicked by " + nickOf(rawHost) + " (" + reason + ")");
    }

    public void nickInvited(String nick, String rawHost, IrcChannel conn) {
        log("* " + nick + " invited");
    }

    public void messageReceived(String message, String rawHost, IrcTarget conn) {
        log("<" + nickOf(rawHost) + "> " + message);
    }

    public void noticeReceived(String message, String rawHost, IrcTarget conn) {
        log("-" + nickOf(rawHost) + "- " + message);
    }

    public void action(String message, String rawHost, IrcTarget conn) {
        log("* " + nickOf(rawHost) + " " + message);
    }

    public void clear(IrcTarget conn) {
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                // Queued like log(), so clearing runs on the same thread as the appends.
                view.getLog().setText("");
            }
        });
    }
}
