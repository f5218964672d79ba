package qnext.external.services.irc.qnext.gui.qnext.views.tables;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceTable;

import java.awt.Dimension;

import javax.swing.JScrollPane;

import qnext.external.services.irc.qnext.gui.qnext.skin.views.SkinView;

/**
 * View of the notify list: the table of watched nicks, their buttons and the display options.
 */
public class NotifyTablePanel extends SkinView {

    /**
     * box() adds each check box to the panel while the fields are initialized, before the
     * constructor body runs. The constructor adds four of them again, and Swing moves an added
     * component to the end. The final order is: enabled, the table, the buttons, then popupWindow,
     * showInactive, displayAddress and displayTime.
     */
    private final InstanceCheckBox enabled = box("Notify enabled");

    private final InstanceTable table = new InstanceTable();

    private final InstanceCheckBox popupWindow = box("Popup window");

    private final InstanceCheckBox showInactive = box("Show inactive");

    private final InstanceCheckBox displayAddress = box("Display address");

    private final InstanceCheckBox displayTime = box("Display time");

    /**
     * Add has no field because it stays enabled whatever the selection.
     */
    private final InstanceButton edit;

    private final InstanceButton delete;

    public NotifyTablePanel() {
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(360, 160));
        add(scroll);
        addButton("Add", "add");
        edit = addButton("Edit", "edit");
        delete = addButton("Delete", "delete");
        add(popupWindow);
        add(showInactive);
        add(displayAddress);
        add(displayTime);
    }

    /**
     * The box is added to this panel when it is created. Boxes not added again keep their place in
     * field order.
     */
    private InstanceCheckBox box(String text) {
        InstanceCheckBox box = new InstanceCheckBox();
        box.setText(text);
        add(box);
        return box;
    }

    public InstanceTable getNotifyTable() {
        return table;
    }

    public boolean isNotifyEnabled() {
        return enabled.isSelected();
    }

    public void setNotifyEnabled(boolean value) {
        enabled.setSelected(value);
    }

    public boolean isPopupWindowSelected() {
        return popupWindow.isSelected();
    }

    public void setPopupWindowSelected(boolean value) {
        popupWindow.setSelected(value);
    }

    public boolean isShowInactiveSelected() {
        return showInactive.isSelected();
    }

    public void setShowInactiveSelected(boolean value) {
        showInactive.setSelected(value);
    }

    public boolean isDisplayAddressSelected() {
        return displayAddress.isSelected();
    }

    public void setDisplayAddressSelected(boolean value) {
        displayAddress.setSelected(value);
    }

    public boolean isDisplayTimeSelected() {
        return displayTime.isSelected();
    }

    public void setDisplayTimeSelected(boolean value) {
        displayTime.setSelected(value);
    }

    /** Enables the buttons that act on the selected row. */
    public void setSelectionActionsEnabled(boolean value) {
        // Add stays enabled whatever the selection.
        edit.setEnabled(value);
        delete.setEnabled(value);
    }
}
