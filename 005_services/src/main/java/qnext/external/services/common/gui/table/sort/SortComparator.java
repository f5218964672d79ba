package qnext.external.services.common.gui.table.sort;

import java.util.Comparator;

/**
 * Abstract base class for sorting table columns
 */
public abstract class SortComparator implements Comparator {

    /** Column of data to sort on */
    protected int sortColumn;

    /** <code>true</code> to sort ascending, <code>false</code> to sort descending */
    protected boolean ascending;

    /**
     * Creates an instance of <code>SortComparator</code>
     */
    public SortComparator() {

        // Set some default values
        this.sortColumn = 0;
        // Defaults sort the first column ascending until a caller sets otherwise.
        this.ascending = true;
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public int getSortColumn() {
        return this.sortColumn;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    /**
     * Subclasses must respect the ascending flag themselves; the base class does not reverse
     * results.
     */
    public abstract int compare(Object o1, Object o2);
}
