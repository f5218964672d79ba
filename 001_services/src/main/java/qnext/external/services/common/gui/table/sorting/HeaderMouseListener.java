/*
 * Handles presses on a table header. Each press advances the HeaderRenderer's sort state for the
 * pressed view column, repaints the header and ends any cell edit. It then sorts the model by that
 * column or clears its sorting. Because sorting moves rows, the selected rows' TableRow records
 * are saved before the model changes and selected again by id afterward. Only a SortableModel gets
 * sorted, and the selection is kept only when the model is also a CellTableModel.
 */
package qnext.external.services.common.gui.table.sorting;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.table.model.CellTableModel;
import qnext.external.services.common.gui.table.model.TableRow;

/**
 * Listens for mouse clicks on the table header and performs
 * appropriate table model sorting and selection restoration.
 */
public class HeaderMouseListener extends MouseAdapter
{
    // Fields
    private JTableHeader header;
    private HeaderRenderer sortModel;

    // Constructor and initialization
    public HeaderMouseListener(JTableHeader header, HeaderRenderer sortModel)
    {
        this.header = header;
        this.sortModel = sortModel;
    }
    /**
     * Clears the sort display on the header renderer, passing -1, the value columnAtPoint gives
     * when no column is hit.
     */
    public void resetSort()
    {
		sortModel.setPressedColumn(-1);
		sortModel.toggleSortState(-1);
		sortModel.resetSortStates();
    }

    // MouseAdapter
    public void mousePressed(MouseEvent event)
    {
    	// A disabled table neither sorts nor changes its header state.
    	if (false == header.getTable().isEnabled())
    	{
    		return;
    	}

    	// Ignore presses that resize a column
    	if (Cursor.E_RESIZE_CURSOR == header.getCursor().getType())
    	{
	         return;
    	}

    	JTable table = header.getTable();
    	Point hitPoint = event.getPoint();
		int columnView = header.columnAtPoint(hitPoint);
		// The renderer keeps view indices for painting, but the model sorts by model index; if
		// model column 2 has been dragged to the front, a press there gives columnView 0 and
		// columnModel 2.
		int columnModel = table.convertColumnIndexToModel(columnView);
		sortModel.setPressedColumn(columnView);
		
		sortModel.toggleSortState(columnView);
    	header.repaint();
    	// The edit is ended before sorting so that no editor stays open on a row index the sort
    	// reassigns.
    	if (table.isEditing())
    	{
    		TableCellEditor editor = table.getCellEditor();
    		editor.stopCellEditing();
    	}
    	
    	int state = 0;
        boolean ascending;
        // Sort states: 2 ascending, 1 descending, 0 unsorted
        if (2 == sortModel.getSortState(columnView))
        {
        	ascending = true;
        }
        else if (1 == sortModel.getSortState(columnView))
        {
        	ascending = false;
        }
        else
        {
            // Unsorted state: drop the model's sorting, keep the selection, and return before the
            // sort below.
            if (0 == sortModel.getSortState(columnView))
            {
            	TableModel model = table.getModel();
            	if (model instanceof SortableModel)
            	{
                	SortableModel sortableModel = (SortableModel)model;

    	            TableRow[] previousValues = getSelectedCells();

    	    		sortableModel.clearSorting();

    	            restoreSelection(previousValues);
            	}
        	}
        	return;
        }

    	TableModel model = table.getModel();
    	if (model instanceof SortableModel)
    	{
        	SortableModel sortableModel = (SortableModel)model;

            TableRow[] previousValues = getSelectedCells();

    		sortableModel.sortByColumn(columnModel, ascending);

            restoreSelection(previousValues);
    	}
    }

    /**
     * Records are read by the view's selected row indices; returns null when the model is not a
     * CellTableModel, which restoreSelection treats as nothing to restore.
     */
    private TableRow[] getSelectedCells()
    {
    	JTable table = header.getTable();
    	TableModel model = table.getModel();
    	TableRow[] previousValues = null;
    	if (model instanceof CellTableModel)
    	{
    		CellTableModel cellTableModel = (CellTableModel)model;
    		int[] previouslySelectedRows = table.getSelectedRows();
    		previousValues = new TableRow[previouslySelectedRows.length];
    		for (int i = 0; i < previousValues.length; i++)
    		{
    			previousValues[i] = cellTableModel.getRowRecord(previouslySelectedRows[i]);
    		}
    	}
		return previousValues;
    }
    private void restoreSelection(TableRow[] previousValues)
    {
    	JTable table = header.getTable();
    	TableModel model = table.getModel();

    	if (null == previousValues)
    	{
    		return;
    	}

    	if (model instanceof CellTableModel)
    	{
    		CellTableModel cellTableModel = (CellTableModel)model;
    		for (int i = 0; i < previousValues.length; i++)
    		{
				// Each saved row is found again by id in the reordered model and added to the
				// selection one row at a time.
				int rowView = cellTableModel.indexOfRowId(previousValues[i].getId());
				table.addRowSelectionInterval(rowView, rowView);
    		}
    	}
    }
}
