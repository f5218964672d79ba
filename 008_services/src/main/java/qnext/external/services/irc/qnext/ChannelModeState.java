/*
 * Keeps a local copy of one IRC channel's mode flags, key, limit, topic history, ban list and
 * invite list, fed by the channel and list callbacks registered in the constructor. refreshState
 * pulls the raw mode string from the channel, parseModes turns its letters into the boolean
 * fields, the setters let a caller edit those fields, and applyModes sends a "/mode" command for
 * each difference from the last fetched string. Run refreshState before parseModes or applyModes
 * so that the comparison uses current modes. Most methods synchronize on this object, while the
 * invite sync flag uses a separate lock object so that getInvites can wait without holding this
 * object's lock.
 */
package qnext.external.services.irc.qnext;

import java.util.Vector;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.BansInvitesListListener;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.IrcChannel;

public class ChannelModeState extends ChannelModel implements ChannelListener, BansInvitesListListener {

    private IrcChannel connection;
    /**
     * Raw mode string from the channel: the first space-separated token holds the mode letters,
     * and any later tokens are the key and limit arguments in the order their letters appear.
     */
    private String modes;
    private String channelName;

    private String topic;

    private boolean topicLocked = false;
    private boolean noExternal = false;
    private boolean inviteOnly = false;
    private boolean moderated = false;
    private boolean hasKey = false;
    private boolean hasLimit = false;
    private boolean isPrivate = false;
    private boolean secret = false;
    /**
     * An empty key or limit means no value is known.
     */
    private String key = "";
    private String limit = "";

    /**
     * Callbacks add to and remove from these vectors in place; the setters may replace them with a
     * caller's vector.
     */
    private Vector bans, invites, recentTopics;

    private final Object lock = new Object();
    /**
     * False between requestInviteList and the end-of-list notice.
     */
    private boolean invitesSynced = true;

    /**
     * Registers for callbacks and then loads the current state, so refreshState needs getTopic to
     * return a non-null string.
     */
    public ChannelModeState(IrcChannel conn) {
        connection = conn;
        channelName = conn.getChannelName();
        bans = new Vector();
        invites = new Vector();
        recentTopics = new Vector();
        conn.addChannelListener(this);
        conn.addBansInvitesListener(this);
        refreshState();
    }

    /**
     * Appends a non-empty topic only if it is not already in the history, so repeated refreshes
     * add no duplicates.
     */
    public synchronized void refreshState() {
        modes = connection.getModes();
        topic = connection.getTopic();
        if ((topic.length() > 0) && (false == recentTopics.contains(topic))) {
            recentTopics.add(topic);
        }
    }

    @Override
    public IrcTarget getConnection() {
        return connection;
    }

    public synchronized boolean getTopicLocked() {
        return topicLocked;
    }

    public synchronized void setTopicLocked(boolean t) {
        topicLocked = t;
    }

    public synchronized boolean getNoExternal() {
        return noExternal;
    }

    public synchronized void setNoExternal(boolean n) {
        noExternal = n;
    }

    public synchronized boolean getInviteOnly() {
        return inviteOnly;
    }

    public synchronized void setInviteOnly(boolean i) {
        inviteOnly = i;
    }

    public synchronized boolean getModerated() {
        return moderated;
    }

    public synchronized void setModerated(boolean m) {
        moderated = m;
    }

    public synchronized boolean getHasKey() {
        return hasKey;
    }

    public synchronized void setHasKey(boolean k) {
        hasKey = k;
    }

    public synchronized boolean getHasLimit() {
        return hasLimit;
    }

    public synchronized void setHasLimit(boolean l) {
        hasLimit = l;
    }

    public synchronized boolean getPrivate() {
        return isPrivate;
    }

    public synchronized void setPrivate(boolean p) {
        isPrivate = p;
    }

    public synchronized boolean getSecret() {
        return secret;
    }

    public synchronized void setSecret(boolean s) {
        secret = s;
    }

    public synchronized String getKey() {
        return key;
    }

    public synchronized void setKey(String k) {
        key = k;
    }

    public synchronized String getLimit() {
        return limit;
    }

    /**
     * Keeps only positive integers, e.g. "25" is stored, while "0", "-3", "abc" or null throw
     * NumberFormatException in the check and clear the limit to "".
     */
    public synchronized void setLimit(String l) {
        try {
            int _l = Integer.parseInt(l);
            if (_l <= 0) throw new NumberFormatException("The parsed int is negative or zero");
        } catch (NumberFormatException nfe) {
            limit = "";
            return;
        }
        limit = l;
    }

    /**
     * Returns the live vector, so changes by callbacks show through it.
     */
    public synchronized Vector getBans() {
        return bans;
    }

    /**
     * Null empties the current vector in place; otherwise this object holds the given vector
     * itself from then on.
     */
    public synchronized void setBans(Vector b) {
        if (b == null) bans.clear();
        else bans = b;
    }

    /**
     * Waits at most 1000 ms for the end-of-list notice, then marks the list synced either way, so
     * the vector returned may still be partial. It does not hold this object's lock while waiting,
     * so the list callbacks can run meanwhile.
     */
    public Vector getInvites() {
        // the invites listing is processed asynchronously,
        // so we have to wait for the "end of listing" message from the server
        synchronized (lock) {
            // With no request pending, returns at once without waiting.
            if (invitesSynced) return invites;
            try {
                lock.wait(1000);
                // Set even after a timeout, so a later call does not wait again.
                invitesSynced = true;
            } catch (InterruptedException exc) {
                ErrorReporter.report(exc, ErrorReporter.ErrorLevel.WARNING);
            }
            return invites;
        }
    }

    public synchronized void setInvites(Vector i) {
        if (i == null) invites.clear();
        else invites = i;
    }

    public synchronized Vector getRecentTopics() {
        return recentTopics;
    }

    public synchronized void setRecentTopics(Vector t) {
        if (t == null) recentTopics.clear();
        else recentTopics = t;
    }

    public synchronized void requestBanList() {
        connection.sendString("/mode " + channelName + " +b");
    }

    /**
     * Clears the flag before sending, so a getInvites call made after this waits for the end
     * notice.
     */
    public synchronized void requestInviteList() {
        synchronized (lock) {
            invitesSynced = false;
        }
        connection.sendString("/mode " + channelName + " +I");
    }

    /**
     * For modes "+ntk pass", sets noExternal, topicLocked and hasKey, clears the rest, and sets
     * key to "pass". A key or limit absent from the modes leaves the old key or limit value in
     * place.
     */
    public synchronized void parseModes() {
        inviteOnly = hasMode('i');
        moderated = hasMode('m');
        noExternal = hasMode('n');
        secret = hasMode('s');
        isPrivate = hasMode('p');
        topicLocked = hasMode('t');

        hasLimit = hasMode('l');
        hasKey = hasMode('k');

        if (hasKey) {
            key = modeArg('k');
        }
        if (hasLimit) {
            limit = modeArg('l');
        }
    }

    /**
     * Compares against the modes from the last refresh and does not update them. A second call
     * before refreshState therefore sends the same commands again.
     */
    public synchronized void applyModes() {
        setModeFlag('i', inviteOnly);
        setModeFlag('m', moderated);
        setModeFlag('n', noExternal);
        setModeFlag('t', topicLocked);
        setModeFlag('p', isPrivate);
        setModeFlag('s', secret);
        sendModeChange('k', hasKey, key);
        sendModeChange('l', hasLimit, limit);
    }

    private void setModeFlag(char modeChar, boolean value) {
        sendModeChange(modeChar, value, "");
    }

    /**
     * Sends when the wanted state differs from the last fetched modes, e.g. value true with no 'm'
     * in modes sends "/mode #chan +m " with an empty argument, and when a set key or limit gets
     * another argument, e.g. key "other" with "+k pass" in modes sends "/mode #chan +k other".
     */
    private void sendModeChange(char modeChar, boolean value, String arg) {
        // Sign character placed before the mode letter: plus when the mode is wanted, minus when
        // it is not.
        int labelChar = value ? 0x2b : 0x2d;
        // Removing a key passes the key as the argument, e.g. "/mode #chan -k pass".
        if (value && !hasMode(modeChar) || !value && hasMode(modeChar)
                || value && 0 < arg.length() && !arg.equals(modeArg(modeChar)))
            connection.sendString("/mode " + channelName + ' ' + (char) labelChar + modeChar + ' ' + arg);
    }

    /**
     * The argument of a set key or limit in the last fetched modes: the arguments follow the mode
     * letters in their order, e.g. "10" for 'l' in "+kl pass 10".
     */
    private String modeArg(char modeChar) {
        String[] modesEnum = splitModes();
        // Token 0 holds the letters, so arguments start at 1. Each 'k' or 'l' before the wanted
        // letter moves the index one argument further on.
        int index = 1;
        for (int i = 0; i < modesEnum[0].indexOf(modeChar); i++)
            if ('k' == modesEnum[0].charAt(i) || 'l' == modesEnum[0].charAt(i)) index++;
        // An argument missing from the modes string yields "".
        return (index < modesEnum.length) ? modesEnum[index] : "";
    }

    private boolean hasMode(char modeChar) {
        // Only the mode letters count, not the key or limit that follow them.
        return -1 != splitModes()[0].indexOf(modeChar);
    }

    private String[] splitModes() {
        return modes.split(" ");
    }

    /**
     * Tracks bans set or lifted while in the channel. Other modes are ignored and a nick already
     * listed is not added again.
     */
    public synchronized void nickModeApply(String nick, String mode, String modeArg, IrcChannel conn) {
        if ("+b".equals(mode)) {
            if (false == bans.contains(nick)) bans.add(nick);
        } else if ("-b".equals(mode)) {
            bans.remove(nick);
        }
    }

    /**
     * Moves the new topic to the front, so the history stays newest first without duplicates from
     * this path. refreshState instead appends at the end.
     */
    public synchronized void topicChanged(String newTopic, String rawHost, IrcChannel conn) {
        if (false == recentTopics.contains(newTopic)) {
            recentTopics.add(0, newTopic);
        } else {
            recentTopics.remove(newTopic);
            recentTopics.add(0, newTopic);
        }
    }

    public void reportReceived(String report, IrcTarget conn) {
    }

    public void nickSet(String[] nicks, String[] prefixes, IrcChannel conn) {
    }

    public void modeApply(String rawHost, String mode, IrcChannel conn) {
    }

    public void nickChanged(String oldNick, String newNick, IrcChannel conn) {
    }

    public void nickWhoisUpdated(String whois, String nickInfo, IrcChannel conn) {
    }

    public void nickJoin(String nick, String rawHost, IrcChannel conn) {
    }

    public void nickQuit(String nick, String rawHost, IrcChannel conn) {
    }

    public void nickPart(String nick, String rawHost, IrcChannel conn) {
    }

    public void nickKick(String nick, String rawHost, String reason, IrcChannel conn) {
    }

    /**
     * Adds each invited nick once.
     */
    public void nickInvited(String nick, String rawHost, IrcChannel conn) {
        if (false == invites.contains(nick)) {
            invites.add(nick);
        }
    }

    public void messageReceived(String message, String rawHost, IrcTarget conn) {
    }

    public void noticeReceived(String message, String rawHost, IrcTarget conn) {
    }

    public void action(String message, String rawHost, IrcTarget conn) {
    }

    public void clear(IrcTarget conn) {
    }

    public synchronized void bansListAdd(String nick, String rawHost, IrcChannel conn) {
        if (false == bans.contains(nick)) bans.add(nick);
    }

    public synchronized void bansListEnd(IrcChannel conn) {
    }

    /**
     * Each entry marks the list as still arriving until invitesListEnd.
     */
    public synchronized void invitesListAdd(String nick, String rawHost, IrcChannel conn) {
        if (false == invites.contains(nick)) {
            invites.add(nick);
        }
        // there are some data remaining to be received
        invitesSynced = false;
    }

    /**
     * Wakes any getInvites call waiting on the lock, which then returns the collected list.
     */
    public synchronized void invitesListEnd(IrcChannel conn) {
        // we've just got all invites from server, now we can notify all waiting threads
        synchronized (lock) {
            invitesSynced = true;
            lock.notifyAll();
        }
    }
}
