package qnext.external.services.table.selection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Manages group of simple ListSelectionModels. Allows for dual-dimensional selections, such as on a
 * DataTable.
 */
public class SelectionModelGroup implements PropertyChangeListener,
        ListSelectionListener, TableModelListener {

    /** All event observers. */
    protected EventListenerList listenerList = new EventListenerList();

    /** List selection models, one per column. */
    protected Vector selectionModels = new Vector();

    /**
     * Table model the selection models belong to.
     */
    protected TableModel tableModel;

    /** Whether events are suppressed. */
    private boolean suppressEvents = false;

    /** Whether or not this selection is being adjusted. */
    private boolean adjusting;

    /**
     * Adds a cell to the selection
     * 
     * @param rowIndex
     *        The row index to add to the selection
     * @param columnIndex
     *        The column index to add to the selection
     */
    public void addSelectionIndex(final int rowIndex, final int columnIndex) {

        // Raising the adjusting flag before the change means listeners see adjusting=true first;
        // nothing here lowers it again.
        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        setAdjusting(true);
        selectionModel.addSelectionInterval(rowIndex, rowIndex);
    }

    /**
     * Set the selection for a cell
     * 
     * @param rowIndex
     *        The row index to set the selection
     * @param columnIndex
     *        The column index to set the selection
     */
    public void setSelectionIndex(final int rowIndex, final int columnIndex) {

        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        setAdjusting(true);
        selectionModel.setSelectionInterval(rowIndex, rowIndex);
    }

    /**
     * Sets a range of cells as the selection of a column
     * 
     * @param startRowIndex
     *        The start row index of the selection
     * @param stopRowIndex
     *        The stop row index of the selection
     * @param columnIndex
     *        The column index of the selection
     */
    public void setRangeSelection(final int startRowIndex, final int stopRowIndex,
            final int columnIndex) {

        // A negative start or stop index makes the call do nothing, but an out-of-range column
        // still throws from getSelectionModel.
        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        if (startRowIndex >= 0 && stopRowIndex >= 0) {
            selectionModel.setSelectionInterval(startRowIndex, stopRowIndex);
        }
    }

    /**
     * Adds a range of cells to the selection
     * 
     * @param startRowIndex
     *        The start row index to add to the selection
     * @param stopRowIndex
     *        The stop row index to add to the selection
     * @param columnIndex
     *        column index to add to the selection
     */
    public void addRangeSelection(final int startRowIndex, final int stopRowIndex,
            final int columnIndex) {

        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        if (startRowIndex >= 0 && stopRowIndex >= 0) {
            selectionModel.addSelectionInterval(startRowIndex, stopRowIndex);
        }
    }

    /**
     * Removes a range of rows of a column from the selection.
     * 
     * @param startRowIndex
     *        The start row index to remove from the selection
     * @param stopRowIndex
     *        The stop row index to remove from the selection
     * @param columnIndex
     *        The column index to remove from the selection
     */
    public void removeRangeSelection(final int startRowIndex, final int stopRowIndex,
            final int columnIndex) {

        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        if (startRowIndex >= 0 && stopRowIndex >= 0) {
            selectionModel.removeSelectionInterval(startRowIndex, stopRowIndex);
        }
    }

    /**
     * Set a range selection from a point (rowStopIndex, columnStopIndex) to another point
     * (rowStartIndex, columnStartIndex).
     * 
     * @param rowStartIndex
     *        start row
     * @param columnStartIndex
     *        start column
     * @param rowStopIndex
     *        end row
     * @param columnStopIndex
     *        end column
     */
    public void setSelectionAcrossColumns(final int rowStartIndex, final int columnStartIndex,
            final int rowStopIndex, final int columnStopIndex) {

        // The column order is normalised, so a drag from right to left selects the same block as
        // one from left to right.
        final int minColumn = java.lang.Math.min(columnStartIndex, columnStopIndex);
        final int maxColumn = java.lang.Math.max(columnStartIndex, columnStopIndex);

        for (int iColumn = 0; iColumn < selectionModels.size(); ++iColumn) {
            final ListSelectionModel lisModel = getSelectionModel(iColumn);

            setAdjusting(true);
            // When iColumn is between min / max, select the interval
            if (iColumn >= minColumn && maxColumn >= iColumn) {
                lisModel.setSelectionInterval(rowStartIndex, rowStopIndex);
                // On the last column, updateAdjusting lowers then raises the flag, so listeners
                // get a non-adjusting event once per call.
                updateAdjusting(iColumn, maxColumn + 1);
            }
            else // otherwise, clear the whole column
            {
                lisModel.clearSelection();
            }
        }
    }

    /**
     * Add a range selection from a point (rowStopIndex, columnStopIndex) to another point
     * (rowStartIndex, columnStartIndex).
     * 
     * @param rowStartIndex
     *        start row
     * @param columnStartIndex
     *        start column
     * @param rowStopIndex
     *        end row
     * @param columnStopIndex
     *        end column
     */
    public void addSelectionAcrossColumns(final int rowStartIndex, final int columnStartIndex,
            final int rowStopIndex, final int columnStopIndex) {

        final int minColumn = java.lang.Math.min(columnStartIndex, columnStopIndex);
        final int maxColumn = java.lang.Math.max(columnStartIndex, columnStopIndex);

        for (int iColumn = minColumn; iColumn <= maxColumn; ++iColumn) {
            final ListSelectionModel selectionModel = getSelectionModel(iColumn);

            setAdjusting(true);

            selectionModel.addSelectionInterval(rowStartIndex, rowStopIndex);
            updateAdjusting(iColumn, maxColumn + 1);
        }
    }

    /**
     * Removing a range selection from a point (rowStopIndex, columnStopIndex) to another point
     * (rowStartIndex, columnStartIndex).
     * 
     * @param rowStartIndex
     *        The start row
     * @param columnStartIndex
     *        The start column
     * @param rowStopIndex
     *        The end row
     * @param columnStopIndex
     *        The end column
     */
    public void removeSelectionAcrossColumns(final int rowStartIndex, final int columnStartIndex,
            final int rowStopIndex, final int columnStopIndex) {

        final int minColumn = java.lang.Math.min(columnStartIndex, columnStopIndex);
        final int maxColumn = java.lang.Math.max(columnStartIndex, columnStopIndex);

        for (int iColumn = minColumn; iColumn <= maxColumn; ++iColumn) {
            final ListSelectionModel selectionModel = getSelectionModel(iColumn);

            setAdjusting(true);

            selectionModel.removeSelectionInterval(rowStartIndex, rowStopIndex);
            updateAdjusting(iColumn, maxColumn + 1);
        }
    }

    /**
     * Get a true or false that tells if a cell on this selection model is selected or not.
     * 
     * @param rowIndex
     *        The row index
     * @param columnIndex
     *        the column index
     * @return A result in true or false to determine whether the row at this point is selected
     */
    public boolean isSelectedAt(final int rowIndex, final int columnIndex) {

        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        return selectionModel.isSelectedIndex(rowIndex);
    }

    /**
     * Sets the anchor sections for the selection.
     * 
     * @param rowIndex
     *        The row index
     * @param columnIndex
     *        the column index
     */
    public void setAnchorIndex(final int rowIndex, final int columnIndex) {

        final Enumeration enumeration = selectionModels.elements();
        while (enumeration.hasMoreElements()) {
            final ListSelectionModel selectionModel = (ListSelectionModel) enumeration
                    .nextElement();
            // As in setLeadIndex, only the last model gets adjusting=false, so the final change
            // marks the end of the batch.
            selectionModel.setValueIsAdjusting(enumeration.hasMoreElements());
            selectionModel.setAnchorSelectionIndex(rowIndex);
        }
    }

    /**
     * Sets the lead index for the selection
     * 
     * @param rowIndex
     *        The row index
     * @param columnIndex
     *        the column index
     */
    public void setLeadIndex(final int rowIndex, final int columnIndex) {

        final Enumeration subModels = selectionModels.elements();
        while (subModels.hasMoreElements()) {
            final ListSelectionModel tempSelectionModel = (ListSelectionModel) subModels
                    .nextElement();
            // Only the last model gets adjusting=false, so the final change marks the end of the
            // batch; for 3 columns that is true, true, false.
            tempSelectionModel.setValueIsAdjusting(subModels.hasMoreElements());
            tempSelectionModel.setLeadSelectionIndex(rowIndex);
        }
    }

    /**
     * Clears all selections.
     */
    public void clearAllSelections() {

        final Enumeration subModels = selectionModels.elements();
        while (subModels.hasMoreElements()) {
            final ListSelectionModel tempSelectionModel = (ListSelectionModel) subModels
                    .nextElement();

            tempSelectionModel.setValueIsAdjusting(true);
            tempSelectionModel.clearSelection();
        }
    }

    /**
     * Checks if the selection is empty
     * 
     * @return Check if the selection is empty
     */
    public boolean isSelectionEmpty() {

        final Enumeration subModels = selectionModels.elements();
        while (subModels.hasMoreElements()) {
            final ListSelectionModel tempSelectionModel = (ListSelectionModel) subModels
                    .nextElement();
            if (!tempSelectionModel.isSelectionEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Called when a selection is updated; does nothing by default.
     * 
     * @param firstRow
     *        The first row index
     * @param lastRow
     *        The last row index
     * @param isAdjusting
     *        Whether the selection is being adjusted
     */
    public void onSelectionUpdated(final int firstRow, final int lastRow, final boolean isAdjusting) {

        // Override me.
    }

    /**
     * Called when rows are inserted; does nothing by default.
     * 
     * @param firstRow
     *        The first row inserted
     * @param lastRow
     *        The last row inserted
     */
    public void onRowsInserted(final int firstRow, final int lastRow) {

        // Override me.
    }

    /**
     * Adds an adjustment for the selection
     * 
     * @param isAdjusting
     *        A boolean to determine whether this is to be used as an adjustment
     */
    public void setAdjusting(final boolean isAdjusting) {

        if (isAdjusting != adjusting) {
            adjusting = isAdjusting;
            fireSelectionChanged(this, -1, -1, -1, isAdjusting);
        }
    }

    /**
     * Checks whether suppression of events is in place.
     * 
     * @return Whether suppressions of events is in place
     */
    public boolean isSuppressEvents() {

        return suppressEvents;
    }

    /**
     * Remove selection from a cell
     * 
     * @param rowIndex
     *        The row index
     * @param column
     *        column index to the selection
     */
    public void removeSelectionIndex(final int rowIndex, final int column) {

        final ListSelectionModel selectionModel = getSelectionModel(column);
        selectionModel.removeSelectionInterval(rowIndex, rowIndex);
    }

    /**
     * Gets the value to see if a row is selected in the selection
     * 
     * @param rowIndex
     *        The row index
     * @param columnIndex
     *        the column index
     * @return A Boolean to determine if the row is selected
     */
    public boolean isRowSelected(final int rowIndex, final int columnIndex) {

        final ListSelectionModel selectionModel = getSelectionModel(columnIndex);
        return selectionModel.isSelectedIndex(rowIndex);
    }

    /**
     * Get a handle to the underlying selection model for a column.
     * 
     * @param columnIndex
     *        column index
     */
    public ListSelectionModel getSelectionModel(final int columnIndex) {

        // Column indexes map one-to-one to the vector; an index at or past the column count throws
        // ArrayIndexOutOfBoundsException.
        return (ListSelectionModel) selectionModels.elementAt(columnIndex);
    }

    /**
     * Sets the table model this selection group is related.
     * 
     * @param model
     *        The actual model for the table to be associated with
     */
    public void setTableModel(final TableModel model) {

        // A null model passed in throws at addTableModelListener after the old listener has
        // already been removed.
        if (null != tableModel) {
            tableModel.removeTableModelListener(this);
        }

        tableModel = model;

        tableModel.addTableModelListener(this);

        // Existing models are released, then one model is added per column of the new model.
        while (!selectionModels.isEmpty()) {
            removeLastSelectionModel();
        }
        final int nCount = tableModel.getColumnCount();
        for (int iColumn = 0; iColumn < nCount; ++iColumn) {
            addSelectionModel();
        }
    }

    /**
     * Add an entry in the selection model.
     */
    protected void addSelectionModel() {

        final DefaultListSelectionModel listSelectionModel = new DefaultListSelectionModel();
        selectionModels.addElement(listSelectionModel);
        listSelectionModel.addListSelectionListener(this);
    }

    /**
     * Remove an entry from the selection model
     */
    protected void removeLastSelectionModel() {

        DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) selectionModels
                .lastElement();
        selectionModel.removeListSelectionListener(this);
        selectionModels.removeElement(selectionModel);

        selectionModel = null;
    }

    /** propertyChange callback */
    public void propertyChange(final java.beans.PropertyChangeEvent evt) {

        // Only the "model" property is handled; the new value is cast straight to TableModel.
        if ("model".equals(evt.getPropertyName())) {
            setTableModel((TableModel) evt.getNewValue());
        }
    }

    /**
     * Adds a selection listener to sub SelectionModels.
     */
    public void addSelectionListener(final SelectionListener cSelListener) {

        listenerList.add(SelectionListener.class, cSelListener);
    }

    /**
     * Removes a selection listener from the sub SelectionModels.
     */
    public void removeSelectionListener(final SelectionListener cSelListener) {

        listenerList.remove(SelectionListener.class, cSelListener);
    }

    /**
     * tableChanged callback
     */
    public void tableChanged(final TableModelEvent event) {

        final TableModel model = (TableModel) event.getSource();

        // The first loop removes models from the end until the count matches; for 5 models and 3
        // columns it removes 2 and leaves the counter at 2, one below the count.
        int iCount = selectionModels.size();
        final int iModel = model.getColumnCount();
        while (iCount-- > iModel) {
            removeLastSelectionModel();
        }

        // restarts the counter from the current number of models
        iCount = selectionModels.size();
        while (iModel > iCount++) {
            addSelectionModel();
        }
    }

    /**
     * valueChanged event of a sub SelectionModel
     */
    public void valueChanged(final ListSelectionEvent event) {

        final ListSelectionModel model = (ListSelectionModel) event.getSource();
        // The column is the model's position in the vector; an event from a model already removed
        // gives -1 and is dropped.
        final int column = selectionModels.lastIndexOf(model);

        if (column > -1) {
            fireSelectionChanged(this, event.getFirstIndex(), event.getLastIndex(), column,
                    event.getValueIsAdjusting());
        }
    }

    /**
     * Fires an event notifying all SelectionListeners that the selection has changed.
     * 
     * @param source
     *        The source triggering the event
     * @param firstIndex
     *        The first index that changed
     * @param lastIndex
     *        The last index in that was effected
     * @param column
     *        The column that was effected
     * @param isAdjusting
     *        Whether a value was adjusted
     */
    protected void fireSelectionChanged(final Object source, final int firstIndex,
            final int lastIndex, final int column, final boolean isAdjusting) {

        // Guaranteed to return a non-null array
        final java.lang.Object[] listeners = listenerList.getListenerList();
        SelectionChangeEvent cSelChangeEvent = null;

        // Loop in reverse order
        for (int iListener = listeners.length - 2; iListener >= 0; iListener -= 2) {
            if (listeners[iListener] == SelectionListener.class) {
                if (null == cSelChangeEvent) {
                    // The event is built lazily, once, and shared, so no object is created when
                    // nobody listens.
                    cSelChangeEvent = new SelectionChangeEvent(source, firstIndex, lastIndex,
                            column, isAdjusting);
                }

                ((SelectionListener) listeners[iListener + 1]).selectionChanged(cSelChangeEvent);
            }
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public java.lang.String toString() {

        java.lang.String strModel = "[\n";
        int nModels = selectionModels.size();
        int nMinSel;
        int nMaxSel;

        for (int iModel = 0; iModel < nModels; ++iModel) {
            strModel += ("'" + iModel + "'={");
            ListSelectionModel selModel = getSelectionModel(iModel);
            nMinSel = selModel.getMinSelectionIndex();
            nMaxSel = selModel.getMaxSelectionIndex();
            // An empty model gives -1 for both bounds; the loop is skipped and isSelectedIndex(-1)
            // is false, so the entry prints as {}.
            for (int nSelIndex = nMinSel; nSelIndex < nMaxSel; ++nSelIndex) {
                if (selModel.isSelectedIndex(nSelIndex)) {
                    strModel += nSelIndex;
                    strModel += ", ";
                }
            }

            if (selModel.isSelectedIndex(nMaxSel)) {
                strModel += nMaxSel;
            }
            strModel += "}\n";
        }
        strModel += "]";
        return strModel;
    }

    /**
     * Selects the rows from 0 up to the given row in the first columns
     * 
     * @param stopRowIndex
     *        the row to stop at
     * @param count
     *        How many columns will be selected
     */
    public void selectRange(final int stopRowIndex, final int count) {
        for (int iColumn = 0; iColumn < count; ++iColumn) {
            final ListSelectionModel lisModel = getSelectionModel(iColumn);
            // The flag is toggled before the selection is set, so the non-adjusting event for the
            // last column comes before that column changes.
            updateAdjusting(iColumn, count);

            lisModel.setSelectionInterval(0, stopRowIndex);
        }
    }

    /**
     * Whether or not to update the adjustment
     * 
     * @param iColumn
     *        the column to update the adjustment on
     * @param count
     *        how many columns are being updated
     */
    private void updateAdjusting(final int iColumn, final int count) {

        // For the last column the flag is lowered and raised again, which fires false then true
        // and always leaves the group adjusting.
        if (iColumn == count - 1) {
            setAdjusting(false);
        }
        setAdjusting(true);
    }
}
