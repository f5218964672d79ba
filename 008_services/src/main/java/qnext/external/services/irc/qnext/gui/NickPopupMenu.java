/*
 * Context menu of commands aimed at one nick in a channel. showFor remembers the nick, builds an
 * item mask from settings, the user's operator status and the ignore list, and shows the menu. A
 * chosen item is moved onto the IRC dispatch thread and looked up in commandTable by its label.
 * Each template in that row is then filled with the nick and channel and sent through the
 * connection.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcDispatcher;
import qnext.external.services.irc.core.IrcServer;
import qnext.external.services.irc.core.IrcTarget;

public final class NickPopupMenu extends qnext.external.services.common.gui.skin.SkinPopupMenu implements ActionListener {

    private static final qnext.external.services.irc.qnext.gui.qnext.view.widgets.MenuLabels strings = qnext.external.services.irc.qnext.gui.qnext.view.widgets.MenuLabels.getInstance();
    private static final int FLAG_SHOW_STATUS = 0x1;
    private static final int FLAG_QUERY = 0x1 << 1;
    private static final int FLAG_KICK = 0x1 << 2;
    private static final int FLAG_BAN = 0x1 << 3;
    private static final int FLAG_KICK_BAN = 0x1 << 4;
    private static final int FLAG_OP = 0x1 << 5;
    private static final int FLAG_DEOP = 0x1 << 6;
    private static final int FLAG_VOICE = 0x1 << 7;
    private static final int FLAG_DEVOICE = 0x1 << 8;
    private static final int FLAG_PING = 0x1 << 9;
    private static final int FLAG_VERSION = 0x1 << 10;
    private static final int FLAG_TIME = 0x1 << 11;
    private static final int FLAG_FINGER = 0x1 << 12;
    private static final int FLAG_DCC_CHAT = 0x1 << 13;
    private static final int FLAG_DCC_SEND = 0x1 << 14;
    private static final int FLAG_IGNORE = 0x1 << 15;
    private static final int FLAG_UNIGNORE = 0x1 << 16;
    /**
     * Each row pairs a label with the template array it sends; actionPerformedPrivate finds rows
     * by label identity.
     */
    private static final Object[][] commandTable = new Object[][]{{
            strings.whoisLabel, CommandTemplates.WHOIS}, {
            strings.queryLabel, CommandTemplates.QUERY}, {
            strings.kickLabel, CommandTemplates.KICK}, {
            strings.banLabel, CommandTemplates.BAN}, {
            strings.kickBanLabel, CommandTemplates.DEOP_BAN_KICK}, {
            strings.opLabel, CommandTemplates.OP}, {
            strings.deopLabel, CommandTemplates.DEOP}, {
            strings.voiceLabel, CommandTemplates.VOICE}, {
            strings.devoiceLabel, CommandTemplates.DEVOICE}, {
            strings.pingLabel, CommandTemplates.CTCP_PING}, {
            strings.versionLabel, CommandTemplates.CTCP_VERSION}, {
            strings.timeLabel, CommandTemplates.CTCP_TIME}, {
            strings.fingerLabel, CommandTemplates.CTCP_FINGER}, {
            strings.dccChatLabel, CommandTemplates.DCC_CHAT}, {
            strings.dccSendLabel, CommandTemplates.DCC_SEND}, {
            strings.ignoreLabel, CommandTemplates.IGNORE}, {
            strings.unignoreLabel, CommandTemplates.UNIGNORE}};
    private final IrcTarget connection;
    /**
     * Source of the skin API, option switches and settings that decide which items go into the
     * mask.
     */
    private final SessionPanel owner;
    /**
     * Set by showFor and read later, when the command is built.
     */
    private String nick;

    NickPopupMenu(SessionPanel session, IrcTarget connection) {
        super(session.getSkinAPI());
        owner = session;
        this.connection = connection;
    }

    void showFor(String nick, MouseEvent e) {
        this.nick = nick;
        updateFlags();
        showMenu(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Query and the four CTCP queries are always set. Status needs the showstatus option and a
     * false useinfo setting. The operator commands need the user's own nick to be an operator in
     * the channel, and the DCC items follow their settings.
     */
    private void updateFlags() {
        boolean showStatus =
                owner.isOptionEnabled("showstatus") && !owner.getSettings().getBoolean("useinfo");
        boolean allowDccFile = owner.getSettings().getBoolean("allowdccfile");
        boolean allowDccChat = owner.getSettings().getBoolean("allowdccchat");
        int flags = FLAG_QUERY | FLAG_PING | FLAG_VERSION | FLAG_TIME | FLAG_FINGER;
        if (showStatus) {
            flags |= FLAG_SHOW_STATUS;
        }
        // The cast requires connection to be an IrcChannel.
        if (true == ((IrcChannel) connection).isOperator(connection.getServer().getNick())) {
            flags |= FLAG_KICK | FLAG_BAN | FLAG_KICK_BAN | FLAG_OP | FLAG_DEOP | FLAG_VOICE | FLAG_DEVOICE;
        }
        if (allowDccChat) {
            flags |= FLAG_DCC_CHAT;
        }
        if (allowDccFile) {
            flags |= FLAG_DCC_SEND;
        }
        // Ignore or unignore is offered only for another user's nick on a logged-in IrcServer;
        // which one depends on whether that nick is already ignored.
        if (false == nick.equals(connection.getServer().getNick())) {
            if (connection.getServer() instanceof IrcServer) {
                if (connection.getServer().isLoggedIn()) {
                    if (connection.getServer().isIgnored(nick)) {
                        flags |= FLAG_UNIGNORE;
                    } else {
                        flags |= FLAG_IGNORE;
                    }
                }
            }
        }
        setItemMask(flags);
    }

    @Override
    protected boolean isHiddenItem(String item) {
        // Reports these four labels as hidden, comparing them by reference to the MenuLabels
        // strings.
        return item == strings.kickBanLabel || item == strings.devoiceLabel || item == strings.fingerLabel || item == strings.dccSendLabel;
    }

    @Override
    protected int getItemCount() {
        return commandTable.length;
    }

    @Override
    protected String getItemLabel(int i) {
        return (String) commandTable[i][0];
    }

    @Override
    protected ActionListener getItemListener(int i) {
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is queued to the IRC dispatcher under the method name "actionPerformedPrivate",
        // with the event as its only argument.
        IrcDispatcher.invokeLater(this, "actionPerformedPrivate", new Object[]{e});
    }

    /**
     * Runs when IrcDispatcher invokes it through the name given in actionPerformed.
     */
    public void actionPerformedPrivate(ActionEvent e) {
        // Index 0 is the nick and 1 the channel, matching {0} and {1} in the templates. For
        // example, kick-ban on "guest" in "#room" sends "/MODE #room -o guest", "/MODE #room +b
        // guest" and "/KICK #room guest", in that order.
        String[] params = {nick, connection.getChannelName()};
        String[] commands = CommandTemplates.NO_ARGS;
        String action = e.getActionCommand();
        for (int i = 0; i < commandTable.length; i++) {
            if (commandTable[i][0] == action) {
                commands = (String[]) commandTable[i][1];
                break;
            }
        }
        // NO_ARGS doubles as the not-found marker and is tested by reference. An unmatched label
        // is reported at INFO level and nothing is sent.
        if (commands != CommandTemplates.NO_ARGS) {
            for (int i = 0; i < commands.length; i++) {
                String command = CommandTemplates.format(commands[i], params);
                connection.sendString(command);
            }
        } else {
            ErrorReporter.report("Unknown command: " + action, ErrorReporter.ErrorLevel.INFO, true);
        }
    }
}
