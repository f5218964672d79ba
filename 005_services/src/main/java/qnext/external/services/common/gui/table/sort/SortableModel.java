package qnext.external.services.common.gui.table.sort;

/**
 * Interface for models that support sorting
 */
public interface SortableModel {

    /**
     * Apply sorting to a specific column
     *
     * @param column Model column to sort on
     * @param ascending <code>true</code> to sort ascending, <code>false</code> to sort descending
     */
    public abstract void applySort(int column, boolean ascending);
    
    /**
     * Remove any sort currently applied
     */
    public abstract void resetSort();
}
