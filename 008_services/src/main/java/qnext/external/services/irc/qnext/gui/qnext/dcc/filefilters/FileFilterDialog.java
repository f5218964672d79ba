package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import com.qnext.skin.SkinDialog;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import qnext.services.api.SkinAPI;

/**
 * Dialog editing one file-filter rule: the file types, the destination path and the behaviour.
 * Save hands the values to the file-filter page; cancel tells it nothing changed.
 */
public class FileFilterDialog {

    private final JDialog dialog;

    private final JTextField types = new JTextField(24);

    private final JTextField path = new JTextField(24);

    private final JComboBox behaviour = new JComboBox();

    private FileFilterItem.FilterMacroResolver macroResolver;

    public FileFilterDialog(SkinAPI api, SkinDialog parent, final FileFilterGui gui) {
        // Modal, so setVisible(true) in show blocks until save or cancel hides the dialog.
        dialog = new JDialog(parent, "File filter", true);
        FileFilterItem any = new FileFilterItem();
        // The combo index is the behaviour code, 0 to 2. Both show and getBehaviour rely on index
        // and code being equal.
        for (int i = 0; i < 3; i++) {
            any.behaviour = i;
            behaviour.addItem(any.getBehaviourName());
        }
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("File types"));
        panel.add(types);
        panel.add(new JLabel("Destination path"));
        panel.add(path);
        panel.add(new JLabel("Behaviour"));
        panel.add(behaviour);
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The gui hears of the save before the dialog hides, so by the time show returns,
                // saveItem has already run.
                gui.saveItem();
                dialog.setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gui.cancelItem();
                dialog.setVisible(false);
            }
        });
        panel.add(save);
        panel.add(cancel);
        dialog.getContentPane().add(panel);
        dialog.pack();
    }

    public void setMacroResolver(FileFilterItem.FilterMacroResolver macroResolver) {
        this.macroResolver = macroResolver;
    }

    /** Opens the dialog on a new rule: any file, the default path, ask. */
    public void openForNew() {
        // Without a macro resolver, the raw DEFAULT_PATH is shown unresolved.
        show(FileFilterItem.ANY_TYPES, null != macroResolver ? FileFilterItem
            .resolveDefaultPath(macroResolver) : FileFilterItem.DEFAULT_PATH, FileFilterItem.BEHAVIOUR_ASK);
    }

    /** Opens the dialog on the rule; notFirst tells whether the rule is not the first one. */
    public void openForEdit(FileFilterItem item, boolean notFirst) {
        show(item.getTypes(), item.getPath(), item.getBehaviour());
    }

    private void show(String typesText, String pathText, int behaviourCode) {
        types.setText(typesText);
        path.setText(pathText);
        // Any code other than -1 and 0 to 2 makes setSelectedIndex throw IllegalArgumentException.
        behaviour.setSelectedIndex(behaviourCode);
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public String getTypesText() {
        return types.getText();
    }

    public String getPathText() {
        return path.getText();
    }

    public int getBehaviour() {
        // The combo index stands directly for the behaviour code; it is -1 when nothing is
        // selected.
        return behaviour.getSelectedIndex();
    }
}
