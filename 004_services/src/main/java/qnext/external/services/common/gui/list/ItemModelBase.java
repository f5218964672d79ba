package qnext.external.services.common.gui.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Items shown both as a list (one item a row) and as a table of one column.
 */
public class ItemModelBase extends AbstractTableModel implements ListModel
{
	private final String columnName;

	private final List items = new ArrayList();

	private final List listListeners = new ArrayList();

	public ItemModelBase(String columnName)
	{
		this.columnName = columnName;
	}

	/** Adds the item at the end unless it is there already **/
	public void addItem(Object item)
	{
		// Duplicates by equals are ignored, so an item shows at most once.
		if (false == items.contains(item)) {
			items.add(item);
			int row = items.size() - 1;
			fireTableRowsInserted(row, row);
			// List listeners are kept apart from the table's, so both kinds are told of every
			// change.
			fireList(ListDataEvent.INTERVAL_ADDED, row);
		}
	}

	public void removeItem(Object item)
	{
		int row = items.indexOf(item);
		if (row >= 0) {
			items.remove(row);
			fireTableRowsDeleted(row, row);
			// Removing one item reports only its own index to the list listeners.
			fireList(ListDataEvent.INTERVAL_REMOVED, row, row);
		}
	}

	public void clear()
	{
		int size = items.size();
		if (size > 0) {
			items.clear();
			fireTableRowsDeleted(0, size - 1);
			// The two-argument form reports a removal as 0 to the index given. Example: 3 items
			// give the interval 0 to 2.
			fireList(ListDataEvent.INTERVAL_REMOVED, size - 1);
		}
	}

	public Object getItem(int index)
	{
		return items.get(index);
	}

	public int getSize()
	{
		return items.size();
	}

	public Object getElementAt(int index)
	{
		return getItem(index);
	}

	public int getRowCount()
	{
		return getSize();
	}

	public int getColumnCount()
	{
		return 1;
	}

	public String getColumnName(int column)
	{
		return columnName;
	}

	public Object getValueAt(int row, int column)
	{
		return getItem(row);
	}

	public void addListDataListener(ListDataListener l)
	{
		listListeners.add(l);
	}

	public void removeListDataListener(ListDataListener l)
	{
		listListeners.remove(l);
	}

	private void fireList(int type, int index)
	{
		// An addition covers only the index; a removal covers 0 to the index.
		fireList(type, (ListDataEvent.INTERVAL_REMOVED == type) ? 0 : index, index);
	}

	private void fireList(int type, int index0, int index1)
	{
		ListDataEvent event = new ListDataEvent(this, type, index0, index1);
		// A copy, so a listener may add or remove listeners while the event goes out.
		Object[] all = listListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			ListDataListener l = (ListDataListener) all[i];
			if (ListDataEvent.INTERVAL_ADDED == type) {
				l.intervalAdded(event);
			} else {
				l.intervalRemoved(event);
			}
		}
	}
}
