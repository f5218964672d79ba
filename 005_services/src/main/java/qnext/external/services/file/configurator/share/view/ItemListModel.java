/*
 * List model of SharedItem rows, with linear lookups by system path or virtual path and the hooks
 * an editable list uses. A row is editable only when its item reports it is renamable. An edit
 * replaces the element at that row, and every element is cast to SharedItem.
 */
package qnext.external.services.file.configurator.share.view;

import qnext.external.services.common.gui.cell.DataListModel;
import qnext.external.services.common.gui.cell.EditableListModel;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.SystemPath;

final class ItemListModel extends DataListModel implements EditableListModel {
	public ItemListModel() {
		super("");
	}

	/**
	 * Scans from index 0 and returns the first match, so with duplicate paths the lowest index
	 * wins; returns -1 when nothing matches, and throws on a null path.
	 */
	public int indexOfPath(final SystemPath path) {
		if (null == path) {
			throw new NullPointerException("path system");
		}
		final int size = this.getSize();
		for(int i = 0; i < size; i++) {
			final SharedItem sharedItem = (SharedItem) this.getItem(i);
			if (sharedItem.getSystemPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfVirtualPath(final VirtualPath path) {
		if (null == path) {
			throw new NullPointerException("path virtual");
		}
		final int size = this.getSize();
		for(int i = 0; i < size; i++) {
			final SharedItem sharedItem = (SharedItem) this.getItem(i);
			if (sharedItem.getVirtualPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	// >>>> INTERFACE EditableListModel
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// The column index is ignored because the list has a single column of items.
		return this.isEditable(rowIndex);
	}

	public boolean isEditable(final int index) {
		return ((SharedItem) this.getItem(index)).isRenamable();
	}

	public void setElementAt(final Object anObject, final int index) {
		// A value that is not a SharedItem fails the cast with ClassCastException before the model
		// changes.
		this.setValue(index, (SharedItem) anObject);
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		this.setElementAt(aValue, rowIndex);
	}
	// <<<< INTERFACE EditableListModel
}
