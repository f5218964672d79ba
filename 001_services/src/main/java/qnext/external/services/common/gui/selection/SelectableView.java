package qnext.external.services.common.gui.selection;

/**
 * A view whose items can be selected one by one, all together, and removed by index.
 */
public interface SelectableView
{
	/**
	 * Selects the item that shows the given object.
	 */
	void selectItem(Object item);

	/**
	 * The index is the item's position in the view.
	 */
	void removeItemAt(int index);

	/**
	 * True selects every item; false clears the selection.
	 */
	void setAllSelected(boolean selected);
}
