package qnext.external.services.common.gui.table.sorting;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table.IconTextCellRenderer;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;

/**
 * This class is used in a table header to provide sort tri-state support. This class makes certain
 * assumptions regarding the model of the JTable referencing it and what its columns represent.
 *
 */
public class HeaderMouseHandler extends MouseAdapter {

  // table header object we're listening to.
  private JTableHeader header;
  // the cell renderer we're using
  private IconTextCellRenderer sortState;

  /**
   * Creates a new HeaderMouseHandler with the specified JTableHeader object that this
   * MouseListener is to listen to. This listener is used to provide the tri-state sort.
   *
   * @param newHeader reference to table header to listen to
   * @param newRenderer a tri-state renderer to use with this mouse listener
   *
   */
  public HeaderMouseHandler(JTableHeader newHeader, IconTextCellRenderer newRenderer) {
    header = newHeader;
    sortState = newRenderer;
  }

  /**
   * Clears current column sort information
   *
   */
  public void clearSort() {

    // set rendered column back to -1
    sortState.setSelectedColumn(-1);
    // set the state to off
    sortState.cycleIconState(-1);
    // reset rendering state
    sortState.resetIconState();
  }

  /**
   * The method that is called when a MouseEvent has been detected that a mouse click occurred on
   * the table header. This method will sort the data model by the specified column of interest
   * based on the current state of the 3-way sort.
   *
   * @param e mouse event that occurred in table header.
   *
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // if table is disabled do nothing
    if (true != header.getTable().isEnabled()) {
      return;
    }

    // if we're allowing column resize then return
    if (Cursor.E_RESIZE_CURSOR == header.getCursor().getType()) {
      return;
    }

    JTable table = header.getTable();
    int columnModel = header.columnAtPoint(e.getPoint());
    // The renderer's state is keyed by view column, but the model sorts by model column. Moving
    // columns makes the two differ.
    int columnData = table.convertColumnIndexToModel(columnModel);
    boolean order = false;

    // set rendered column
    sortState.setSelectedColumn(columnModel);
    // cycle the state of column of interest
    sortState.cycleIconState(columnModel);
    //force a repaint
    header.repaint();

    // Stop editing.
    if (table.isEditing()) {
      // Editing is stopped before the sort so the pending value is written to the row it belongs
      // to, not to whatever row lands at that index.
      table.getCellEditor().stopCellEditing();
    }

    // check state for ascending sort
    if (2 == sortState.getIconState(columnModel)) {
      order = true;
    } // change sort order to Descending
    else if (1 == sortState.getIconState(columnModel)) {
      order = false;
    } // check state for unsorted
    else if (0 == sortState.getIconState(columnModel)) {
      // Returning early here skips the sortByColumn call below, because clearSorting restores the
      // model's original order.
      TableModel model = table.getModel();

      // if the model is sortable we can handle how to clear sort
      if (model instanceof SortableModel) {
        SortableModel sortableModel = (SortableModel) model;
        // get selection
        TableRow[] selection = getSelectedCells();
        // clear the sort on the model
        sortableModel.clearSorting();
        // reselect rows
        reselectRows(selection);
      }
      return;
    } else {
      return;
    }

    TableModel model = table.getModel();

    // if the model is sortable we can request the sort
    if (model instanceof SortableModel) {
      SortableModel sortableModel = (SortableModel) model;
      // get selection
      TableRow[] selection = getSelectedCells();
      // request a sort for the specified column and order
      sortableModel.sortByColumn(columnData, order);
      // reselect rows
      reselectRows(selection);
    }
  }

  /**
   * This method is used to gather row selection information for re-selection of rows after an
   * re-order of the data model.
   *
   * @return An array of TableRow objects that represent selected rows from the TableModel
   * provided the TableModel is a multi-type table model, otherwise null.
   *
   */
  private TableRow[] getSelectedCells() {
    JTable table = header.getTable();
    TableModel model = table.getModel();
    TableRow[] records = null;

    // if the model extends the multi-type table model then create array
    if (model instanceof MultiTypeTableModel) {
      // typecast the model
      MultiTypeTableModel multiTableModel = (MultiTypeTableModel) model;
      // get the selection indices
      int[] rows = table.getSelectedRows();
      // create the array of cell records that are currently selected
      records = new TableRow[rows.length];

      // populate the array from selected row indices
      for (int i = 0; i < records.length; i++) {
        records[i] = multiTableModel.getRowRecord(rows[i]);
      }
    }
    // return our array
    return records;
  }

  /**
   * Private method used to give selection to cell records from the selection array. This method
   * uses basic row selection rather then proper selection model interfaces.
   *
   * @param records An array of TableRow objects to be selected, if null no
   * action is performed.
   *
   */
  private void reselectRows(TableRow[] records) {
    JTable table = header.getTable();
    TableModel model = table.getModel();

    // Null means the model was not a MultiTypeTableModel when the selection was captured, so there
    // is nothing to restore.
    if (null == records) {
      return;
    }

    // if the model extends the multi-type table model then reselect its rows
    if (model instanceof MultiTypeTableModel) {
      // typecast the model
      MultiTypeTableModel multiTableModel = (MultiTypeTableModel) model;

      // loop through the array of selected rows
      for (int i = 0; i < records.length; i++) {
        // find the index of the row
        int index = multiTableModel.indexOfRowId(records[i].getId());
        // add selection interval
        table.addRowSelectionInterval(index, index);
      }
    }
  }
}
