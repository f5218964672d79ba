package qnext.external.services.ui.sort;

/**
 * Provides basic methods to manage columns sort.
 */
public interface SortListener {
    /**
     * Called with a column index and direction; clearSort drops any applied order.
     */
    public void applySort(int column, boolean ascending);
    
    public void clearSort();
}
