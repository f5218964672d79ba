package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Point;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.sorting.SortableTable;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * The detail view of a photo view: one table row per photo of the data model, with its name,
 * size, dimensions and type. Rows are selected in the table; a photo is checked (picked for the
 * album actions) as in the thumbnail view.
 */
public class PhotoTablePanel extends AbstractSelectionPanel
{
	private static final String[] COLUMNS = {"Name", "Size", "Dimensions", "Type"};

	public final SortableTable table;

	private final PhotoTableModel model = new PhotoTableModel();

	/**
	 * The checked photos, by identity.
	 */
	private final Map checked = new IdentityHashMap();

	public PhotoTablePanel(SortableTable table, SkinContext host, boolean multiSelect)
	{
		super(host, (InstanceScrollPane)SwingUtilities.getAncestorOfClass(InstanceScrollPane.class, table), multiSelect);
		this.table = table;
		table.setModel(model);
	}

	private List photos()
	{
		// No data model gives no rows.
		return (null == dataModel) ? Collections.EMPTY_LIST : dataModel.getPhotos();
	}

	private void refresh()
	{
		model.fireTableDataChanged();
	}

	private void setChecked(Object photo, boolean state)
	{
		if(state)
		{
			checked.put(photo, photo);
		}
		else
		{
			checked.remove(photo);
		}
	}

	public void selectIndex(int iRecord, boolean state)
	{
		// Indices outside the photo list are ignored.
		if(iRecord > -1 && iRecord < photos().size())
		{
			setChecked(photos().get(iRecord), state);
		}
	}

	public void applyState(PhotoItem node, boolean selected)
	{
		// Photos not in the data model are ignored.
		if(photos().contains(node))
		{
			setChecked(node, selected);
		}
	}

	/**
	 * Selects or deselects every row.
	 */
	public void setFocusable(boolean b)
	{
		if(b)
		{
			table.selectAll();
		}
		else
		{
			table.clearSelection();
		}
	}

	public void setIndexSelected(int index, boolean selected)
	{
		// Out-of-range rows are ignored; the table would throw IllegalArgumentException for them.
		if(index < 0 || index > table.getRowCount() - 1)
		{
			return;
		}
		if(selected)
		{
			table.addRowSelectionInterval(index, index);
		}
		else
		{
			table.removeRowSelectionInterval(index, index);
		}
	}

	public int indexAt(Point p)
	{
		return (null == p) ? -1 : table.rowAtPoint(p);
	}

	/**
	 * Moves the photos at the indices to the row, as the data model moves them.
	 */
	public void insertItems(List records, int i)
	{
		if(null == records || records.isEmpty())
		{
			return;
		}
		// Needs a data model here; unlike photos() there is no null guard.
		dataModel.moveItems(records, i);
		refresh();
	}

	/**
	 * The selected photos are about to be removed from the data model: their rows go.
	 */
	public void beginUpdate()
	{
		// Unchecked first, so the map holds no photos that leave the model.
		for(Iterator it = getSelectedItems().iterator(); it.hasNext();)
		{
			setChecked(it.next(), false);
		}
		// No row stays selected while the rows change.
		table.clearSelection();
	}

	public void setCurrentIndex(int i)
	{
		if(i > -1 && i < table.getRowCount())
		{
			table.setRowSelectionInterval(i, i);
			table.scrollRectToVisible(table.getCellRect(i, 0, true));
		}
	}

	public void removeItems(List toRemove)
	{
		// The rows follow the data model on refresh; the list itself is not read.
		table.clearSelection();
		refresh();
	}

	public void removeItemAt(int index)
	{
		if(index > -1 && index < photos().size())
		{
			setChecked(photos().get(index), false);
		}
		refresh();
	}

	/**
	 * The data model was emptied.
	 */
	public void endUpdate()
	{
		// No photo remains, so every check goes; onAfterSelect runs after the rows are redrawn.
		checked.clear();
		refresh();
		onAfterSelect();
	}

	public List getSelectedItems()
	{
		List list = new LinkedList();
		int[] rows = table.getSelectedRows();
		for(int i = 0; i < rows.length; i++)
		{
			// Rows beyond the photo list are skipped, as when the table has not yet been refreshed
			// after a removal.
			if(rows[i] < photos().size())
			{
				list.add(photos().get(rows[i]));
			}
		}
		return list;
	}

	public List getSelectionList()
	{
		List list = new LinkedList();
		// In data model order, not check order; checked photos no longer in the model are left
		// out.
		for(Iterator it = photos().iterator(); it.hasNext();)
		{
			Object photo = it.next();
			if(checked.containsKey(photo))
			{
				list.add(photo);
			}
		}
		return list;
	}

	/**
	 * Turns the check of each selected photo over.
	 */
	public void selectAll()
	{
		for(Iterator it = getSelectedItems().iterator(); it.hasNext();)
		{
			Object photo = it.next();
			// A checked photo becomes unchecked and an unchecked one checked.
			setChecked(photo, false == checked.containsKey(photo));
		}
		refresh();
	}

	public void setEnabledFlag(boolean b)
	{
		for(Iterator it = photos().iterator(); it.hasNext();)
		{
			setChecked(it.next(), b);
		}
		refresh();
	}

	public Object getFirstSelected()
	{
		int row = table.getSelectedRow();
		return (row < 0 || row >= photos().size()) ? null : photos().get(row);
	}

	public Object getLastSelected()
	{
		// The lead row may itself be unselected, for example after a ctrl-click took it out.
		int row = table.getSelectionModel().getLeadSelectionIndex();
		return (row < 0 || row >= photos().size()) ? null : photos().get(row);
	}

	public void selectItem(Object o)
	{
		// Found by equals; a photo not in the model clears the selection.
		int row = photos().indexOf(o);
		if(row < 0)
		{
			table.clearSelection();
		}
		else
		{
			setCurrentIndex(row);
		}
	}

	/**
	 * The indices of the selected rows.
	 */
	public List getAllItems()
	{
		List list = new LinkedList();
		int[] rows = table.getSelectedRows();
		for(int i = 0; i < rows.length; i++)
		{
			// Row indices as Integers, not photos.
			list.add(new Integer(rows[i]));
		}
		return list;
	}

	/**
	 * New photos were put in the data model: their rows show.
	 */
	public void moveItems(List toReorder, int index)
	{
		refresh();
	}

	public void setVisibleFlag(boolean b)
	{
		table.setEnabled(b);
	}

	public boolean canSelect()
	{
		return table.isEnabled();
	}

	@Override
	public void destroy()
	{
		checked.clear();
		super.destroy();
	}

	private class PhotoTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			// Read live from the data model; the table only sees a change after
			// fireTableDataChanged.
			return photos().size();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column)
		{
			Object photo = photos().get(row);
			// the viewer lists its items, each showing a photo
			if(photo instanceof ViewerItem)
			{
				// A viewer item is shown through its photo; other objects show their toString in
				// the name column only.
				photo = ((ViewerItem)photo).getPhotoImage();
			}
			if(false == photo instanceof PhotoImage)
			{
				return (0 == column) ? String.valueOf(photo) : "";
			}
			PhotoImage image = (PhotoImage)photo;
			switch(column)
			{
				case 0:
					return image.getFileName();
				case 1:
					return image.getString("Size [Bytes]");
				case 2:
					// For example "640 x 480".
					return image.getInt("Width [Pixels]") + " x " + image.getInt("Height [Pixels]");
				default:
					return image.getString("Type");
			}
		}
	}
}
