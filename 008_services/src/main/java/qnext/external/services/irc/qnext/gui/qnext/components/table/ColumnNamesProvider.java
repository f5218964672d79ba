package qnext.external.services.irc.qnext.gui.qnext.components.table;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of {@link TableRow}s; subclasses name the columns.
 */
public abstract class ColumnNamesProvider extends AbstractTableModel {

    /**
     * Holds TableRow objects only, since getItem casts each element. setItems can swap in any
     * other list.
     */
    protected List items = new Vector();

    public abstract String[] getColumnNames();

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        // getColumnNames is called on every query, so the column count always follows the array it
        // returns at that moment.
        return getColumnNames().length;
    }

    @Override
    public String getColumnName(int column) {
        return getColumnNames()[column];
    }

    public Object getValueAt(int row, int column) {
        // An index out of range throws NullPointerException here, because getItem then returns
        // null.
        return getItem(row).getColumnValue(column);
    }

    /** The row at the index, or null when there is none. */
    public TableRow getItem(int row) {
        return (row >= 0 && row < items.size()) ? (TableRow) items.get(row) : null;
    }

    public void addItem(TableRow item) {
        items.add(item);
        // The new row is always last, so after the add its index is size - 1.
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void removeItem(int row) {
        items.remove(row);
        // List.remove throws IndexOutOfBoundsException for a row that does not exist, before any
        // event fires.
        fireTableRowsDeleted(row, row);
    }

    public void setItem(TableRow item, int row) {
        items.set(row, item);
        fireTableRowsUpdated(row, row);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The model's own list, not a copy. */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        // The list is kept as given, not copied. Later changes made to it outside the model fire
        // no events.
        this.items = items;
        fireTableDataChanged();
    }
}
