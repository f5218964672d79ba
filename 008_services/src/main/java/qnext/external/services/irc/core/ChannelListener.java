package qnext.external.services.irc.core;

/**
 * Hears what happens on an IRC channel (or query).
 */
public interface ChannelListener {

    /**
     * Server text with no other place, told on the server target.
     */
    void reportReceived(String report, IrcTarget conn);

    /** The names of the channel (NAMES reply), with their prefixes ("@", "+" or ""). */
    void nickSet(String[] nicks, String[] prefixes, IrcChannel conn);

    /**
     * rawHost is the prefix of the line; mode is the whole mode string with its arguments.
     */
    void modeApply(String rawHost, String mode, IrcChannel conn);

    /** A mode with an argument applied (mode "+b" with the mask, "+o" with the nick...). */
    void nickModeApply(String nick, String mode, String modeArg, IrcChannel conn);

    void topicChanged(String newTopic, String rawHost, IrcChannel conn);

    void nickChanged(String oldNick, String newNick, IrcChannel conn);

    /**
     * whois gets the last parameter of the 311 reply (the real name); nickInfo gets the nick.
     */
    void nickWhoisUpdated(String whois, String nickInfo, IrcChannel conn);

    void nickJoin(String nick, String rawHost, IrcChannel conn);

    void nickQuit(String nick, String rawHost, IrcChannel conn);

    void nickPart(String nick, String rawHost, IrcChannel conn);

    void nickKick(String nick, String rawHost, String reason, IrcChannel conn);

    void nickInvited(String nick, String rawHost, IrcChannel conn);

    /**
     * rawHost is the full prefix of the sender, or just our nick for lines we sent ourselves.
     */
    void messageReceived(String message, String rawHost, IrcTarget conn);

    void noticeReceived(String message, String rawHost, IrcTarget conn);

    void action(String message, String rawHost, IrcTarget conn);

    void clear(IrcTarget conn);
}
