package qnext.external.services.irc.qnext.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import qnext.external.services.irc.core.BansInvitesListListener;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcDispatcher;
import qnext.external.services.irc.qnext.ChannelModeState;

/**
 * Editor of a channel's modes: the switches, key, limit and topic as the server last told them,
 * with the ban and invite lists as they arrive; Apply sends what changed.
 */
final class ChannelModeDialog {

    /**
     * Label and state name of each switch. The order must match the values array in show and the
     * index-based setters in Apply.
     */
    private static final String[][] FLAGS = { { "Invite only", "InviteOnly" }, { "Moderated", "Moderated" },
        { "No outside messages", "NoExternal" }, { "Secret", "Secret" }, { "Private", "Private" },
        { "Topic locked", "TopicLocked" } };

    private ChannelModeDialog() {
    }

    /** Shows the editor on the channel's state, and asks the server for the ban and invite lists. */
    static void open(final ChannelController controller) {
        final ChannelModeState state = controller.getModeState();
        // The state is refreshed before the modes are parsed, and both happen before show reads
        // the state.
        state.refreshState();
        state.parseModes();
        // The old lists are reset before show reads them, so entries from an earlier opening are
        // not shown.
        state.setBans(null);
        state.setInvites(null);
        // The dialog is built first, so its listener for the list ends is registered before the
        // requests go out.
        show(controller, state);
        // The dispatcher calls the method by its name, so renaming requestBanList breaks this only
        // at run time.
        IrcDispatcher.invokeLater(state, "requestBanList", new Object[0]);
        IrcDispatcher.invokeLater(state, "requestInviteList", new Object[0]);
    }

    private static JList list(String title, java.util.Vector items, JPanel lists) {
        JList list = new JList(items);
        // Four rows tall; the scroll pane reaches the rest.
        list.setVisibleRowCount(4);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        lists.add(scroll);
        return list;
    }

    private static void show(ChannelController controller, final ChannelModeState state) {
        // Owned by the session's window, so the dialog stays over it. It is modeless, so open
        // returns once it is shown.
        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(controller.session),
            "Modes of " + controller.getTitle());
        JPanel fields = new JPanel(new GridLayout(0, 2));
        final JCheckBox[] flags = new JCheckBox[FLAGS.length];
        boolean[] values = { state.getInviteOnly(), state.getModerated(), state.getNoExternal(), state.getSecret(),
            state.getPrivate(), state.getTopicLocked() };
        // Checkbox i takes values[i], so FLAGS and values must keep the same order.
        for (int i = 0; i < FLAGS.length; i++) fields.add(flags[i] = new JCheckBox(FLAGS[i][0], values[i]));
        final JCheckBox hasKey = new JCheckBox("Key", state.getHasKey());
        final JTextField key = new JTextField(state.getKey());
        final JCheckBox hasLimit = new JCheckBox("Limit", state.getHasLimit());
        final JTextField limit = new JTextField(state.getLimit());
        // Editable so that a new topic can be typed, not only picked from the recent ones.
        final JComboBox topic = new JComboBox(state.getRecentTopics());
        topic.setEditable(true);
        fields.add(hasKey);
        fields.add(key);
        fields.add(hasLimit);
        fields.add(limit);
        fields.add(new JLabel("Topic"));
        fields.add(topic);
        JPanel lists = new JPanel(new GridLayout(1, 2));
        final JList bans = list("Bans", state.getBans(), lists);
        final JList invites = list("Invites", state.getInvites(), lists);
        ((IrcChannel) state.getConnection()).addBansInvitesListener(new BansInvitesListListener() {
            // Single entries are ignored; the whole list is read from the state when its end
            // arrives.
            public void bansListAdd(String mask, String rawHost, IrcChannel conn) {
            }

            public void bansListEnd(IrcChannel conn) {
                // The JList is touched only on the event thread, whatever thread reports the end.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        bans.setListData(state.getBans());
                    }
                });
            }

            public void invitesListAdd(String mask, String rawHost, IrcChannel conn) {
            }

            public void invitesListEnd(IrcChannel conn) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        invites.setListData(state.getInvites());
                    }
                });
            }
        });
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The indexes follow FLAGS: 0 is invite only and 5 is topic locked.
                state.setInviteOnly(flags[0].isSelected());
                state.setModerated(flags[1].isSelected());
                state.setNoExternal(flags[2].isSelected());
                state.setSecret(flags[3].isSelected());
                state.setPrivate(flags[4].isSelected());
                state.setTopicLocked(flags[5].isSelected());
                state.setHasKey(hasKey.isSelected());
                state.setKey(key.getText().trim());
                state.setHasLimit(hasLimit.isSelected());
                state.setLimit(limit.getText().trim());
                // The modes are sent through the dispatcher rather than from the event thread.
                IrcDispatcher.invokeLater(state, "applyModes", new Object[0]);
                Object text = topic.getSelectedItem();
                // The topic is sent only when the text differs from the channel's current topic; a
                // null choice sends nothing.
                if (null != text && false == text.toString().equals(state.getConnection().getServer().getTarget(
                    state.getConnection().getChannelName()).getTopic()))
                    IrcDispatcher.invokeLater(state.getConnection(), "sendString", new Object[] { "/topic "
                        + state.getConnection().getChannelName() + " " + text });
                // Disposed at once; the changes go out later through the dispatcher.
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(fields, BorderLayout.NORTH);
        dialog.getContentPane().add(lists, BorderLayout.CENTER);
        dialog.getContentPane().add(apply, BorderLayout.SOUTH);
        // Sizes the dialog to its contents before it is shown.
        dialog.pack();
        dialog.setVisible(true);
    }
}
