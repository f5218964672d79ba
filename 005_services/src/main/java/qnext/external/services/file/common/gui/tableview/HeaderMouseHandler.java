/*
 * Abstract mouse listener for a table header that turns header clicks into sort changes held in a
 * shared HeaderRenderer. A click that arrives while the header shows the column-resize cursor is
 * treated as a border drag and is refused. Otherwise any open cell edit is stopped, the clicked
 * view column is mapped to its model index, and that index is toggled and marked as pressed.
 * clearSort passes -1 to reset both values.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.table.HeaderRenderer;

public abstract class HeaderMouseHandler extends MouseAdapter
{
    private JTableHeader header;
    private HeaderRenderer sortModel;

    public HeaderMouseHandler(JTableHeader header, HeaderRenderer sortModel)
    {
        this.header = header;
        this.sortModel = sortModel;
    }

    public void clearSort()
    {
        sortModel.toggleSortState(-1); // clear model
        sortModel.setPressedColumn(-1); // clear model
        sortModel.refresh();
    }

    public int columnAt(MouseEvent mouseEvent)
    {
        // columnAtPoint gives -1 when the point is past the last column, and JTable passes a
        // negative index through unchanged, so the caller may get -1.
        int column = header.columnAtPoint(mouseEvent.getPoint());

        // Gets the applied column-index mappings on the header!
        return header.getTable().convertColumnIndexToModel(column);
    }

    public int sortStateOf(int column)
    {
        return sortModel.getSortState(column);
    }

    public boolean sortOnClick(MouseEvent mouseEvent)
    {
        // An east-resize cursor means the press is on a column border, so the header must not
        // sort.
        if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            return false;
        }
        // Ending the edit first commits or drops the edited value before the rows can be reordered
        // under it.
        if (header.getTable().isEditing()) {
            header.getTable().getCellEditor().stopCellEditing();
        }

        int column = columnAt(mouseEvent);

        sortModel.toggleSortState(column);
        sortModel.setPressedColumn(column);

        header.repaint();

        return true;
    }

    /**
     * Runs the same two checks as sortOnClick without touching the sort state.
     */
    public boolean allowsClick(MouseEvent mouseEvent)
    {
        if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            return false;
        }

        if (header.getTable().isEditing()) {
            header.getTable().getCellEditor().stopCellEditing();
        }

        return true;
    }
}
