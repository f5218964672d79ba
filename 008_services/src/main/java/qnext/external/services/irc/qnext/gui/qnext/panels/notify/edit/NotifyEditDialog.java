package qnext.external.services.irc.qnext.gui.qnext.panels.notify.edit;

import com.qnext.skin.SkinDialog;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyGui;

/**
 * Dialog editing one notify entry: nick, note and the online/offline sounds and whois switches.
 * Save hands the values to the notify settings page; cancel clears its selection.
 */
public class NotifyEditDialog {

    private final JDialog dialog;

    private final JTextField nick = new JTextField(16);

    private final JTextField note = new JTextField(16);

    private final JCheckBox soundOnline = new JCheckBox("Sound when online");

    private final JCheckBox soundOffline = new JCheckBox("Sound when offline");

    private final JCheckBox performWhois = new JCheckBox("Whois when online");

    public NotifyEditDialog(Object owner, SkinDialog parent, final NotifyGui gui) {
        // Modal, so setVisible(true) in show blocks until save or cancel hides the dialog.
        dialog = new JDialog(parent, "Notify", true);
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("Nick"));
        panel.add(nick);
        panel.add(new JLabel("Note"));
        panel.add(note);
        panel.add(soundOnline);
        panel.add(soundOffline);
        panel.add(performWhois);
        panel.add(new JLabel());
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gui.saveEntry();
                // An empty nick is not saved (see saveEntry): the dialog stays open to be corrected.
                if (0 < getNick().trim().length()) dialog.setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel hands no values back; the page only has its selection cleared.
                gui.clearSelection();
                dialog.setVisible(false);
            }
        });
        panel.add(save);
        panel.add(cancel);
        dialog.getContentPane().add(panel);
        dialog.pack();
    }

    /** Opens the dialog empty, for a new entry. */
    public void open() {
        // A fresh NotifyEntry supplies the values shown for a new entry.
        show(new NotifyEntry());
    }

    /** Opens the dialog on the values of the entry. */
    public void edit(NotifyEntry entry) {
        show(entry);
    }

    /**
     * Every field is overwritten, so nothing from an earlier open stays in the dialog.
     */
    private void show(NotifyEntry entry) {
        nick.setText(entry.getNick());
        note.setText(entry.getNote());
        soundOnline.setSelected(entry.isSoundOnline());
        soundOffline.setSelected(entry.isSoundOffline());
        performWhois.setSelected(entry.isPerformWhois());
        dialog.setVisible(true);
    }

    public void release() {
        // Disposes the window, but the getters still return the last values.
        dialog.dispose();
    }

    public String getNick() {
        // Returned untrimmed. The save button trims only for its empty check.
        return nick.getText();
    }

    public String getNote() {
        return note.getText();
    }

    public boolean isSoundOnline() {
        return soundOnline.isSelected();
    }

    public boolean isSoundOffline() {
        return soundOffline.isSelected();
    }

    public boolean isPerformWhois() {
        return performWhois.isSelected();
    }
}
