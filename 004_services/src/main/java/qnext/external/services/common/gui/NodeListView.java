package qnext.external.services.common.gui;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * A view of the child list of one node: its rows are set by their position in the list as the
 * items of the list arrive.
 */
public interface NodeListView
{
	/** Removes every row of the view **/
	public void clear();

	/** Shows the item in the row of the position **/
	public void setRow(DispatchNode item, int position);

	/** Removes the row of the position **/
	public void removeRow(int position);
}
