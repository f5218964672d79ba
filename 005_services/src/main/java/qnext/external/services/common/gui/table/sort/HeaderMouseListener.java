package qnext.external.services.common.gui.table.sort;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;

/**
 * Mouse adapter class for handling mouse clicks on a table header column
 */
public class HeaderMouseListener extends MouseAdapter {

    private JTableHeader header;
    private HeaderRenderer sortState;

    /**
     * Creates an instance of a <code>HeaderMouseListener</code>
     *
     * @param header Table header to listen for mouse clicks on
     * @param sortState Header renderer holding the sort state
     */
    public HeaderMouseListener(JTableHeader header, HeaderRenderer sortState) {
    	this.header = header;
        this.sortState = sortState; 
    }

    /**
     * Clears the pressed column and all column sort states; -1 means no column.
     */
    public void reset() {
        sortState.setPressedColumn(-1);
        sortState.toggleSortState(-1);
        sortState.resetSortStates();        
    }

    /**
     * Notifies this listener when a mouse button has been pressed
     *
     * @param e Event information
     */
    @Override
    public void mousePressed(MouseEvent e) {

        // If table is disabled, don't respond to events
        if (header.getTable().isEnabled() == false) {
            return;
        }

        // If column separator cursor is active, don't respond to events
        Cursor cursor = header.getCursor();
        // Skipping here keeps a drag on a column edge from also changing the sort.
        if (cursor.getType() == Cursor.E_RESIZE_CURSOR) {
            return;
        }

        // Find the column that was clicked
        JTable table = header.getTable();
        int viewColumn = header.columnAtPoint(e.getPoint());
        int modelColumn = table.convertColumnIndexToModel(viewColumn);

        // Update the sort state of the header
        sortState.setPressedColumn(viewColumn);
        // Each click cycles the column's state; the value read back below decides the action.
        sortState.toggleSortState(viewColumn);
        header.repaint();

        // If the user starts sorting, stop editing.
        if (table.isEditing()) {
            // Editing stops before rows move, so the editor's value isn't applied to a different
            // row.
            table.getCellEditor().stopCellEditing();
        }

        // Sort states: 2 ascending, 1 descending, 0 unsorted
        boolean ascending = false;
        if (2 == sortState.getSortState(viewColumn)) {
        	ascending = true;
        } else if (1 == sortState.getSortState(viewColumn)) {
        	ascending = false;
        } else if (0 == sortState.getSortState(viewColumn)) {
            // Unsorted: remove the sort from the model.
            TableModel model = table.getModel();
            if (model instanceof SortableModel) {
                SortableModel sortableModel = (SortableModel)model;
                // Selection is captured as model rows before sorting and restored by row id
                // afterwards, since view indexes change.
                TableRow[] selectedRows = getSelectedModelRows();
                sortableModel.resetSort();
                restoreSelection(selectedRows);
            }
            return;
        } else {
        	// States other than 0, 1 or 2 leave the model unchanged.
        	return;
        }
        
        TableModel model = table.getModel();
        if (model instanceof SortableModel) {
            SortableModel sortableModel = (SortableModel)model;
            TableRow[] selectedRows = getSelectedModelRows();
            sortableModel.applySort(modelColumn, ascending);
            restoreSelection(selectedRows);
        }
    }

    /**
     * Get the model rows of the selected view rows.
     */
    private TableRow[] getSelectedModelRows() {
        JTable table = header.getTable();
        TableModel model = table.getModel();
        // Stays null for models that are not MultiTypeTableModel, which makes restoreSelection do
        // nothing.
        TableRow[] selectedRows = null;
        if (model instanceof MultiTypeTableModel) {
            MultiTypeTableModel mModel = (MultiTypeTableModel) model;
            int viewSelectedRows[] = table.getSelectedRows();
            selectedRows = new TableRow[viewSelectedRows.length];
            for (int i = 0; i < selectedRows.length; ++i) {
                selectedRows[i] = mModel.getRowRecord(viewSelectedRows[i]);
            }
        }
        return selectedRows;
    }

    /**
     * Restore the table selection model after a sort or reset.
     */
    private void restoreSelection(TableRow[] selectedRows) {
        JTable table = header.getTable();
        TableModel model = table.getModel();
        if (null == selectedRows) {
            return;
        }
        if (model instanceof MultiTypeTableModel) {
            MultiTypeTableModel mModel = (MultiTypeTableModel) model;
            for (int i = 0; i < selectedRows.length; ++i) {
                long realRow = selectedRows[i].getId();
                int mRow = mModel.indexOfRowId(realRow);
                // Adds to the current selection rather than replacing it.
                table.addRowSelectionInterval(mRow, mRow);
            }
        }
    }
}
