package qnext.external.services.common.gui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * Edits the name of a folder in a table cell. A changed name is taken only when the subclass
 * finds it valid; otherwise the editor stays open.
 */
public abstract class FolderNameCellEditor extends AbstractCellEditor implements TableCellEditor {

    /** The skin context of the table. */
    protected final SkinContext context;

    protected JTextField textField;

    protected FolderNameCellEditor(SkinContext context) {
        this.context = context;
    }

    /** The name before the edit. */
    protected abstract String getOldName();

    /**
     * Called only when the new name differs from getOldName.
     */
    protected abstract boolean isValidName(String oldName, String newName);

    /** Called when an edit is over, taken or cancelled. */
    protected abstract void onEditFinished();

    /** Makes the text field of the names; Enter takes the name. */
    protected void createEditor() {
        // Must be called before the editor is first used; the constructor does not create the
        // field.
        textField = new JTextField();
        // Enter goes through stopCellEditing, so the name check applies to it too.
        textField.addActionListener(e -> stopCellEditing());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        textField.setText((null == value) ? "" : value.toString());
        return textField;
    }

    public Object getCellEditorValue() {
        return textField.getText();
    }

    public boolean stopCellEditing() {
        String oldName = getOldName();
        String newName = textField.getText();
        // An unchanged name is taken without asking isValidName. A refused one returns false,
        // keeps the editor open and skips onEditFinished.
        if (false == newName.equals(oldName) && false == isValidName(oldName, newName)) {
            return false;
        }
        boolean stopped = super.stopCellEditing();
        // Runs after the stop has been sent to the listeners, and also when a stop fails.
        onEditFinished();
        return stopped;
    }

    public void cancelCellEditing() {
        super.cancelCellEditing();
        onEditFinished();
    }
}
