package qnext.external.services.ui.sort;

import java.util.Comparator;

/**
 * Enhanced comparator for columns with sort index and direction.
 */
public abstract class ColumnComparator implements Comparator {
    /**
     * Defaults sort the first column ascending until the setters are called.
     */
    protected int sortIndex = 0;
    protected boolean ascending = true;
    
    /**
     * Sets index of the column being sorted.
     */
    public void setSortIndex(int index) {
        this.sortIndex = index;
    }
    
    /**
     * Retrieves index of the column being sorted.
     */
    public int getSortIndex() {
        return this.sortIndex;
    }
    
    /**
     * Sets sort direction.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
    
    /**
     * Retrieves current sort direction.
     */
    public boolean isAscending() {
        return this.ascending;
    }
    
    /**
     * Compares values in the first and second objects. Should be equivalent to
     * <code>Comparator.compare(Object, Object)</code> enhanced for considering
     * sort direction.
     */
    public abstract int compare(Object first, Object second);
}
