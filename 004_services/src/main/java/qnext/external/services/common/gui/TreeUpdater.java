package qnext.external.services.common.gui;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * Keeps the children of a tree node in step with the child list of a node: an item of a node
 * already shown under another name replaces its category, any other item is added as a new
 * category. The subclass changes the tree.
 */
public abstract class TreeUpdater implements NodeListView
{
	/** Items shown as categories, in the order of the tree's children **/
	protected final List entries = new ArrayList();

	/** The item of each row of the node's list, by position **/
	private final List rows = new ArrayList();

	public void clear()
	{
		entries.clear();
		rows.clear();
		clearChildren();
		refreshTree();
	}

	public void setRow(DispatchNode item, int position)
	{
		// Items may arrive past the end of the list, so it is padded with nulls. Example: an empty
		// list and position 3 give four slots, the first three null.
		while (rows.size() <= position) {
			rows.add(null);
		}
		rows.set(position, item);
		onItemChanged(item, position);
	}

	/**
	 * The list drops its row of the position, the rows behind it having been set anew: the
	 * category whose node no row holds any more is removed.
	 */
	public void removeRow(int position)
	{
		// A position never set has no slot, but the categories are still checked.
		if (position < rows.size()) {
			rows.remove(position);
		}
		// Duids of the nodes that some row still holds.
		List shown = new ArrayList();
		for (int index = 0; index < rows.size(); index++) {
			if (null != rows.get(index)) {
				shown.add(((DispatchNode) rows.get(index)).getNodeId().getDuid());
			}
		}
		// Only the first category whose node is gone is removed, one per call.
		for (int index = 0; index < entries.size(); index++) {
			if (false == shown.contains(((DispatchNode) entries.get(index)).getNodeId().getDuid())) {
				// Called while the category is still in entries and in the tree, so the subclass
				// sees the index it had.
				saveSelection(index);
				entries.remove(index);
				removeCategory(index);
				refreshTree();
				return;
			}
		}
	}

	/**
	 * Shows the item: it replaces the category of the same node, or is inserted among the others
	 * in the order of their positions.
	 *
	 * @param changeObj the DispatchNode of the item
	 * @param selectionBaseline the position of the item in its list
	 */
	public void onItemChanged(Object changeObj, int selectionBaseline)
	{
		DispatchNode item = (DispatchNode) changeObj;
		int insertAt = 0;
		// The item goes after the last category with a smaller offset. Example: offsets 1 and 4
		// and position 3 give insertAt 1.
		for (int index = 0; index < entries.size(); index++) {
			DispatchNode entry = (DispatchNode) entries.get(index);
			// Items of the same node are matched by duid, not by identity.
			if (item.getNodeId().getDuid().equals(entry.getNodeId().getDuid())) {
				entries.set(index, item);
				// A category whose name stayed keeps its tree node, with the children it loaded
				String name = item.getProperties().getString("Name");
				// Null-safe comparison: two null names count as the same name.
				if (null == name ? null != entry.getProperties().getString("Name")
					: false == name.equals(entry.getProperties().getString("Name"))) {
					replaceCategory(item, index);
				}
				refreshTree();
				return;
			}
			if (entry.getOffset() < selectionBaseline) {
				insertAt = index + 1;
			}
		}
		entries.add(insertAt, item);
		insertCategory(item, insertAt);
		refreshTree();
	}

	/**
	 * Called before a category is removed, with its index, so the subclass can keep the selection.
	 */
	public void saveSelection(int baseline)
	{
	}

	protected abstract void clearChildren();

	protected abstract void insertCategory(Object changeObj, int index);

	protected abstract void removeCategory(int index);

	protected abstract void replaceCategory(Object changeObj, int index);

	protected abstract void refreshTree();
}
