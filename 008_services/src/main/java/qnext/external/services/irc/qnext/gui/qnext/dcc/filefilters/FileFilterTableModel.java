package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import qnext.external.services.irc.qnext.gui.qnext.components.table.ColumnNamesProvider;

/**
 * Table model of the file filters: their order can be changed, and the default filter is kept
 * beside the rows.
 */
public abstract class FileFilterTableModel extends ColumnNamesProvider {

    /**
     * Kept apart from items, so it is never a table row and cannot be moved.
     */
    private FileFilterItem defaultFilter = new FileFilterItem();

    @Override
    public FileFilterItem getItem(int row) {
        return (FileFilterItem) super.getItem(row);
    }

    public void moveRowUp(int row) {
        if (row > 0 && row < items.size()) {
            // remove returns the element it took out, so this one statement swaps the row with the
            // one above.
            items.add(row - 1, items.remove(row));
            // The row count does not change, so an update event over the two touched rows is
            // enough.
            fireTableRowsUpdated(row - 1, row);
        }
    }

    public void moveRowDown(int row) {
        // The last row and any out-of-range row are ignored.
        if (row >= 0 && row < items.size() - 1) {
            items.add(row + 1, items.remove(row));
            fireTableRowsUpdated(row, row + 1);
        }
    }

    public FileFilterItem getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(FileFilterItem defaultFilter) {
        this.defaultFilter = defaultFilter;
    }
}
