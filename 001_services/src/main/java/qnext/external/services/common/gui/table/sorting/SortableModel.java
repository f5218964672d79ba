/*
 * Contract for table models that sort by a column or drop sorting.
 */
package qnext.external.services.common.gui.table.sorting;

public interface SortableModel
{
    public void sortColumn(int column, boolean ascending);

    public void clearSort();
}
