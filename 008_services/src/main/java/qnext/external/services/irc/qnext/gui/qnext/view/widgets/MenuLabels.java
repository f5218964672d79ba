package qnext.external.services.irc.qnext.gui.qnext.view.widgets;

import qnext.external.services.irc.qnext.modes.MessageFormatter;

/**
 * Labels of the nick and window popup menus. The menus compare labels by reference, so there is
 * one instance.
 */
public final class MenuLabels {

    /**
     * Labels are compared by reference, so a second instance would make every comparison fail.
     */
    private static MenuLabels instance;

    /**
     * Each label is read once, when the instance is built. Its key is "IDS_IRCCLNT_MENU_" plus the
     * given key, for example IDS_IRCCLNT_MENU_WHOIS, and the English text is used when no text is
     * found.
     */
    public final String whoisLabel = text("WHOIS", "Whois");
    public final String queryLabel = text("QUERY", "Query");
    public final String kickLabel = text("KICK", "Kick");
    public final String banLabel = text("BAN", "Ban");
    public final String kickBanLabel = text("KICKBAN", "Kick and ban");
    public final String opLabel = text("OP", "Op");
    public final String deopLabel = text("DEOP", "Deop");
    public final String voiceLabel = text("VOICE", "Voice");
    public final String devoiceLabel = text("DEVOICE", "Devoice");
    public final String pingLabel = text("PING", "Ping");
    public final String versionLabel = text("VERSION", "Version");
    public final String timeLabel = text("TIME", "Time");
    public final String fingerLabel = text("FINGER", "Finger");
    public final String dccChatLabel = text("DCCCHAT", "DCC chat");
    public final String dccSendLabel = text("DCCSEND", "DCC send");
    public final String ignoreLabel = text("IGNORE", "Ignore");
    public final String unignoreLabel = text("UNIGNORE", "Unignore");
    public final String leaveLabel = text("LEAVE", "Leave");
    public final String hideLabel = text("HIDE", "Hide");
    public final String showLabel = text("SHOW", "Show");

    private MenuLabels() {
    }

    /**
     * It is synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized MenuLabels getInstance() {
        if (null == instance) instance = new MenuLabels();
        return instance;
    }

    private static String text(String key, String defaultText) {
        return MessageFormatter.getText("IDS_IRCCLNT_MENU_" + key, defaultText);
    }
}
