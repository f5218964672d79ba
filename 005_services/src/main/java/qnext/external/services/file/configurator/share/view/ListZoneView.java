/*
 * JList view of shared items. It installs the model, a renderer sized by detail mode and, for an
 * EditableList, a permission cell editor. refreshView rebuilds the renderer and editor, so
 * switching detail mode only needs another refreshView call. Selection and row editing are read
 * straight from the list.
 */
package qnext.external.services.file.configurator.share.view;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JList;

import qnext.external.services.common.gui.list.EditableList;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

final class ListZoneView extends ShareView {

	public ListZoneView(final SkinAPI skinAPI, final JList component, final JComponent componentAlt,
			final ResourceProvider provider, final ItemListModel model, final ZoneController controller) {
		super(skinAPI, component, componentAlt, provider, controller,
			model);

		// The colour is optional; when the provider returns null, the list keeps its default
		// foreground.
		final Color textColor = provider.getColor("FRIENDS.TEXT.COLOR");
		if (null != textColor) {
			component.setForeground(textColor);
		}

		component.setModel(model);
		// Runs after the model is set, so the first renderer and editor apply to the real data.
		this.refreshView();
	}

	@Override
	protected void refreshView() {
		// A new renderer is made on each refresh, because its cell size is fixed when it is built.
		final ItemCellRenderer renderer = new ItemCellRenderer(this.isDetailsVisible(), this.resources);
		final JList listView = (JList) this.component;
		listView.setCellRenderer(renderer);

		if (listView instanceof EditableList) {
			final PermissionCellEditor cellEditor = new PermissionCellEditor(this.isDetailsVisible(), this.resources,
				this.controller);
			final EditableList editableList = ((EditableList) listView);
			editableList.setCellEditor(cellEditor);

			listView.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		}
	}

	@Override
	protected int getSelectionCount() {
		return ((JList) this.component).getSelectedIndices().length;
	}
	
	public void clearSelection2() {
		((JList) this.component).clearSelection();
	}

	public boolean isEditable() {
		return this.component instanceof EditableList;
	}

	/**
	 * Edits only valid rows on an editable list. For example, with 3 items, row 3 or -1 is logged
	 * as a warning and nothing is edited; a plain JList is logged as not editable.
	 */
	public void editRow(final int row) {
		if (this.component instanceof EditableList) {
			final int modelSize = this.model.getSize();
			if ((row >= 0) && (row < modelSize)) {
				final EditableList listZone = (EditableList) this.component;
				listZone.editRow(row, null);
			}
			else {
				DebugLog.log("Invalid edit row: " + row, DebugLog.Level.WARNING, true);
			}
		}
		else {
			DebugLog.log("View is not editable", DebugLog.Level.WARNING, true);
		}
	}

	public int[] getSelectedIndices2() {
		return ((JList) this.component).getSelectedIndices();
	}
}
