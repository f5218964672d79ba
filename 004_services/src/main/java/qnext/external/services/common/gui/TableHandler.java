package qnext.external.services.common.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * Keeps the rows of a table in step with the child list of a node, whose items may arrive in any
 * order: the rows are those of the positions that arrived, in the order of the positions. An item
 * for a position the table shows replaces its row, any other item is inserted in place. The
 * subclass changes the table.
 */
public abstract class TableHandler implements NodeListView
{
	/** Positions shown, in ascending order; the row of a position is its index here **/
	private final List positions = new ArrayList();

	public void clear()
	{
		positions.clear();
		resetRows();
	}

	public void setRow(DispatchNode item, int position)
	{
		onRowEvent(item, position);
	}

	/**
	 * Forgets the position; the subclass removes its row from the table.
	 */
	public void removeRow(int position)
	{
		// Boxed, so List.remove(Object) drops the position's value rather than the element at that
		// index.
		positions.remove(Integer.valueOf(position));
	}

	/**
	 * Puts the item in the row of its position, then lets the subclass finish the update.
	 *
	 * @param event the DispatchNode of the item
	 * @param position the position of the item in its list
	 */
	public void onRowEvent(Object event, int position)
	{
		// The search needs positions in ascending order, which the insert below keeps. Example:
		// for [2, 5] and position 4 the search gives -2, so row 1 and then [2, 4, 5].
		int row = Collections.binarySearch(positions, Integer.valueOf(position));
		if (0 <= row) {
			// The position is already shown, so its row is replaced instead of adding one.
			appendRow(event, row);
		} else {
			row = -row - 1;
			positions.add(row, Integer.valueOf(position));
			insertRow(event, row);
		}
		// Runs after every item, whether it was replaced or inserted.
		finishUpdate();
	}

	protected abstract void resetRows();

	protected abstract void insertRow(Object event, int position);

	protected abstract void appendRow(Object event, int position);

	protected abstract void finishUpdate();
}
