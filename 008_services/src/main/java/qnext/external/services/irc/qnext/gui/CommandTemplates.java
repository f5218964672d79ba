/*
 * Holds IRC slash-command templates as arrays of MessageFormat patterns, where {0} is a nick and
 * {1} a channel, and fills them in through format. An array can hold several commands that are
 * sent one after another.
 */
package qnext.external.services.irc.qnext.gui;

import java.text.MessageFormat;

public abstract class CommandTemplates {

    public static final String[] NO_ARGS = new String[]{};
    public static final String[] WHOIS = new String[]{"/WHOIS {0}"};
    public static final String[] QUERY = new String[]{"/QUERY {0}"};
    public static final String[] KICK = new String[]{"/KICK {1} {0}"};
    public static final String[] BAN = new String[]{"/MODE {1} +b {0}"};
    /**
     * The three commands run in this order: remove operator status, set the ban, then kick.
     */
    public static final String[] DEOP_BAN_KICK = new String[]{
        "/MODE {1} -o {0}",
        "/MODE {1} +b {0}",
        "/KICK {1} {0}"};
    public static final String[] OP = new String[]{"/MODE {1} +o {0}"};
    public static final String[] DEOP = new String[]{"/MODE {1} -o {0}"};
    public static final String[] VOICE = new String[]{"/MODE {1} +v {0}"};
    public static final String[] DEVOICE = new String[]{"/MODE {1} -v {0}"};
    public static final String[] CTCP_PING = new String[]{"/CTCP PING {0}"};
    public static final String[] CTCP_VERSION = new String[]{"/CTCP VERSION {0}"};
    public static final String[] CTCP_TIME = new String[]{"/CTCP TIME {0}"};
    public static final String[] CTCP_FINGER = new String[]{"/CTCP FINGER {0}"};
    public static final String[] DCC_CHAT = new String[]{"/CTCP DCC CHAT {0}"};
    public static final String[] DCC_SEND = new String[]{"/CTCP DCC SEND {0}"};
    public static final String[] IGNORE = new String[]{"/IGNORE {0}"};
    public static final String[] UNIGNORE = new String[]{"/UNIGNORE {0}"};

    /**
     * MessageFormat fills the placeholders by position. For example, KICK's "/KICK {1} {0}" with
     * {"guest", "#room"} gives "/KICK #room guest". An index with no matching value stays in the
     * output as the literal "{n}".
     */
    static String format(String template, String... values) {
        return MessageFormat.format(template, values);
    }
}
