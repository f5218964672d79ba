package qnext.external.services.common.gui.list;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.JList;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import qnext.external.services.common.gui.cell.EditableListModel;
import qnext.external.services.common.gui.cell.ListCellEditor;

/**
 * A list whose rows are edited in place by a cell editor; the edited value goes back to the
 * list's model when it is an EditableListModel.
 */
public class EditableList extends JList implements CellEditorListener {

    private ListCellEditor cellEditor;
    private Component editorComponent;
    /**
     * -1 while no row is edited.
     */
    private int editingRow = -1;

    /**
     * Moves this list's listener from the old editor to the new one, so only the current editor's
     * stop or cancel reaches the list.
     */
    public void setCellEditor(ListCellEditor editor) {
        if (null != cellEditor) {
            cellEditor.removeCellEditorListener(this);
        }
        cellEditor = editor;
        if (null != cellEditor) {
            cellEditor.addCellEditorListener(this);
        }
    }

    /**
     * Puts the editor over the row and starts editing it with the event (null for none).
     *
     * @return true when editing started
     */
    public boolean editRow(int row, EventObject event) {
        if (null == cellEditor || row < 0 || row >= getModel().getSize()) {
            return false;
        }
        // With any other model every row can be edited, but the edited value is never written
        // back.
        if (getModel() instanceof EditableListModel && false == ((EditableListModel) getModel()).isEditable(row)) {
            return false;
        }
        // Drops an editor already open without writing its value back.
        removeEditor();
        editorComponent = cellEditor.getListCellEditorComponent(this, getModel().getElementAt(row), true, row);
        Rectangle bounds = getCellBounds(row, row);
        // The editor is placed exactly over the row's cell.
        editorComponent.setBounds(bounds);
        add(editorComponent);
        editingRow = row;
        revalidate();
        repaint(bounds);
        // The editor stays in place even when startEditing returns false.
        return cellEditor.startEditing(event);
    }

    private void removeEditor() {
        if (null != editorComponent) {
            remove(editorComponent);
            editorComponent = null;
            repaint();
        }
        editingRow = -1;
    }

    public void editingStopped(ChangeEvent e) {
        // The value is written before removeEditor resets editingRow to -1.
        if (editingRow >= 0 && getModel() instanceof EditableListModel) {
            ((EditableListModel) getModel()).setElementAt(cellEditor.getCellEditorValue(), editingRow);
        }
        removeEditor();
    }

    public void editingCanceled(ChangeEvent e) {
        removeEditor();
    }
}
