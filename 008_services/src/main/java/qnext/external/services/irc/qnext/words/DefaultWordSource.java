package qnext.external.services.irc.qnext.words;

/**
 * Words of IRC chat that the spell checker must not flag.
 */
public final class DefaultWordSource {

    /**
     * All the words are lower case.
     */
    private static final String[] WORDS = {
        "irc", "afk", "brb", "bbl", "btw", "imho", "imo", "lol", "rofl", "lmao", "omg", "np", "thx", "ty",
        "ttyl", "wb", "gg", "cya", "op", "ops", "deop", "voice", "devoice", "kick", "ban", "unban", "nick",
        "nicks", "whois", "whowas", "query", "ctcp", "dcc", "ping", "pong", "topic", "chan", "channel", "join",
        "part", "quit", "mode", "invite", "notice", "msg", "privmsg", "away", "ircop", "chanserv", "nickserv",
        "memoserv", "netsplit", "lag", "bot", "bots", "url", "www", "http", "https", "ftp", "email"
    };

    private DefaultWordSource() {
    }

    public static String[] getDefaultWords() {
        // Each caller gets its own copy, so changing it leaves the list unchanged for others.
        return WORDS.clone();
    }
}
