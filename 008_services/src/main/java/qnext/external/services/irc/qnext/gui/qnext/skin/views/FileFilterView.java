package qnext.external.services.irc.qnext.gui.qnext.skin.views;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceTable;

import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * View of the incoming-file filters: the switch, the ordered table of rules and its buttons.
 */
public class FileFilterView extends SkinView {

    private final InstanceCheckBox enabled = new InstanceCheckBox();

    private final InstanceTable table = new InstanceTable();

    private final InstanceButton edit;

    private final InstanceButton remove;

    private final InstanceButton up;

    private final InstanceButton down;

    /**
     * The Add button gets no field because it stays enabled whatever the selection. Only the
     * buttons kept in fields are switched by selection.
     */
    public FileFilterView() {
        enabled.setText("Filter incoming files");
        add(enabled);
        // The table sits in a scroll pane so its rows scroll past the preferred 420 by 160 size.
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 160));
        add(scroll);
        addButton("Add", "add");
        edit = addButton("Edit", "edit");
        remove = addButton("Remove", "remove");
        up = addButton("Up", "up");
        down = addButton("Down", "down");
        // No row is selected when the view is built, so the row buttons start disabled.
        setRowButtonsEnabled(false);
    }

    public InstanceTable getTable() {
        return table;
    }

    public boolean isFiltersEnabled() {
        return enabled.isSelected();
    }

    public void setFiltersEnabled(boolean value) {
        enabled.setSelected(value);
    }

    /** Enables the buttons that act on the selected row. */
    public void setRowButtonsEnabled(boolean value) {
        edit.setEnabled(value);
        remove.setEnabled(value);
        up.setEnabled(value);
        down.setEnabled(value);
    }

    /**
     * Unlike setRowButtonsEnabled, this switches only Up. Edit, Remove and Down keep their state.
     */
    public void setMoveUpEnabled(boolean value) {
        up.setEnabled(value);
    }
}
