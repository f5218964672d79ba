/*
 * Swing table model that keeps AccountRow objects in a Vector and shows three columns: name,
 * groups text and control state. Cell reads and the one editable column go straight to the row
 * object, so setValueAt applies new rights through AccountRow.setState. Package-level methods add,
 * remove, clear or replace rows and fire the matching table events so attached views repaint.
 * Column headers are read from the resource strings when the class loads.
 */
package qnext.external.services.qnextmypc.accounts;

import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.auth.MyPCResources;

class AccountTableModel extends AbstractTableModel {
    public static final int COL_NAME = 0;
    /**
     * Column indices are chained from COL_NAME, giving 0, 1 and 2. COLUMN_NAMES, COLUMN_WIDTHS and
     * COLUMN_ALIGNMENTS are indexed by them and must keep that order.
     */
    public static final int COL_GROUPS = COL_NAME + 1;
    public static final int COL_STATE = COL_GROUPS + 1;
    public static final int COL_NONE = -1;
    
    private static final String[] COLUMN_NAMES = {
        MyPCResources.getString(MyPCResources.columnAccountName),
        MyPCResources.getString(MyPCResources.columnAccountShares),
        MyPCResources.getString(MyPCResources.columnAccountControl)
    };
    
    /**
     * Indexed by column; the panel applies these as minimum widths.
     */
    public static final int[] COLUMN_WIDTHS = {80, 120, 80};
    public static final int[] COLUMN_ALIGNMENTS = {0, 0, 0};
    
    /**
     * Raw Vector of AccountRow. Every read casts its elements, so only AccountRow objects may be
     * added.
     */
    private Vector rows;
    
    
    public AccountTableModel() {
        super();
        rows = new Vector();
    }
    
    
    // override
    
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    @Override
    public String getColumnName(final int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }
    
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        Object cellValue = null;
        final AccountRow accountRow = (AccountRow)rows.get(rowIndex);
        switch (columnIndex) {
        case COL_NAME:
            cellValue = accountRow.getName();
            break;
        case COL_GROUPS:
            cellValue = accountRow.getGroupsText();
            break;
        case COL_STATE:
            cellValue = accountRow.getState();
            break;
        default:
            throw new IllegalArgumentException("Invalid column: " + columnIndex);
        }
        return cellValue;
    }
    
    
    // override (editable)
    
    @Override
    public Class getColumnClass(final int columnIndex) {
        // The class is taken from row 0; Object is used when there is no row or the value is null.
        if (rows.isEmpty()) {
            return Object.class;
        }
        final Object cellValue = getValueAt(0, columnIndex);
        return cellValue == null ? Object.class : cellValue.getClass();
    }
    
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the state column is editable; name and groups are derived from the underlying
        // account.
        if (columnIndex == COL_STATE) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setValueAt(final Object columnValue, final int rowIndex, final int columnIndex) {
        // Name and groups reject writes. An index that matches no case writes nothing, but the
        // update event below still fires.
        switch (columnIndex) {
        case COL_NAME:
        case COL_GROUPS:
            throw new IllegalArgumentException("Column is immutable: " + columnIndex);
        case COL_STATE:
            final AccountRow accountRow = (AccountRow)rows.get(rowIndex);
            // The cast requires editors to supply a ControlRights value; the row object decides
            // how the change is applied.
            accountRow.setState((ControlRights)columnValue);
            break;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    
    // local
    
    void addRow(final AccountRow accountRow) {
        rows.add(accountRow);
        // The new row is always last, so its index is size minus one. For example, adding to 4
        // rows fires an insert at index 4.
        final int rowIndex = rows.size() - 1;
        fireTableRowsInserted(rowIndex, rowIndex);
    }
    
    void removeRow(final int rowIndex) {
        // An out-of-range index is ignored: nothing is removed and no event fires.
        try {
            rows.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
        } catch (final IndexOutOfBoundsException ioobe) {
            // ignore
        }
    }
    
    /**
     * Indices are expected in ascending order, and walking them from the end keeps lower indices
     * valid. For example, [1, 3] removes row 3 first and then row 1, so both refer to the original
     * rows.
     */
    void removeRows(final int[] rowIndices) {
        for (int r = 0; r < rowIndices.length; r++) { // remove last to first
            removeRow(rowIndices[rowIndices.length - r - 1]);
        }
    }
    
    void clearRows() {
        rows.clear();
        fireTableDataChanged();
    }
    
    /**
     * Replaces every row in one step and fires a single data-changed event instead of per-row
     * inserts. The collection must hold only AccountRow objects, or the cast in the loop fails.
     */
    void setRows(final Collection accountList) {
        rows.clear();
        for (final AccountRow accountRow: (Collection<AccountRow>)accountList) {
            rows.add(accountRow);
        }
        fireTableDataChanged();
    }
    
    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside the rows.
     */
    AccountRow getRowAt(final int rowIndex) {
        return (AccountRow)rows.get(rowIndex);
    }
}
