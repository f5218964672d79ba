/*
 * A cell editor that puts an editable CellEditorPanel in place of a list or tree cell and commits
 * when the text field fires its action event. Mouse triggers start editing only after
 * minClickCount clicks, while any other trigger starts it at once. getCellEditorValue returns the
 * trimmed text wrapped in a CellValue, or the old value when the text is empty.
 */
package qnext.external.services.cell;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

import qnext.external.services.ui.ResourceProvider;
import qnext.external.services.ui.UIResources;
import qnext.external.services.ui.UserDisplayProvider;

public class ClickCellEditor extends AbstractCellEditor implements
		CellRendererFactory, ActionListener, TreeCellEditor {
	protected final CellEditorPanel component;
	private int minClickCount = 2;

	public ClickCellEditor(final int iconIndex,
			UserDisplayProvider displayProvider, UIResources resources) {
		this.component = new CellEditorPanel(true, iconIndex, displayProvider,
				resources);
		// Registering for the text field's action event lets actionPerformed call stopCellEditing,
		// which notifies the editor listeners so that they read the value.
		this.component.addEditListener(this);
	}

	public ClickCellEditor(final int iconIndex, ResourceProvider resourceProvider) {
		this.component = new CellEditorPanel(true, iconIndex, resourceProvider,
				resourceProvider);
		this.component.addEditListener(this);
	}

	@Override
	public Object getCellEditorValue() {
		return this.component.getCellValue();
	}

	@Override
	public Component getListComponent(JList list, Object value,
			boolean isSelected, int index) {
		// hasFocus is passed as true, so the editor is always drawn with the focus border.
		return this.component.renderForList(list, value, index, isSelected, true);
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		return this.component.renderForTree(tree, value, isSelected, expanded,
				leaf, row, true);
	}

	@Override
	public boolean startCellEditing(EventObject event) {
		if (null != this.component) {
			this.component.focusEditor();

			return true;
		}

		return false;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		// With the default of 2, a single click returns false and a double click returns true; a
		// null event is not a MouseEvent and returns true.
		if (event instanceof MouseEvent) {
			return ((MouseEvent) event).getClickCount() >= this.minClickCount;
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.stopCellEditing();
	}

	public void setMinClickCount(int minClickCount) {
		this.minClickCount = minClickCount;
	}
}
