package qnext.external.services.lib.gui.table.sort;

/**
 * A table view that shows the sort state of its columns.
 */
public interface SortableView
{
	/**
	 * @param columnView the column, in view order
	 * @param columnState 2 ascending, 1 descending, 0 unsorted
	 */
	public void setSortState(int columnView, int columnState);
}
