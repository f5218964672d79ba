/*
 * Adapts one shared, read-only CellEditorPanel to the Swing table, list and tree renderer
 * interfaces, and forwards every call to it. The same panel is restyled on each call, so the
 * component returned for one cell is reused for the next.
 */
package qnext.external.services.cell;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.ui.ResourceProvider;
import qnext.external.services.ui.UIResources;
import qnext.external.services.ui.UserDisplayProvider;

public class CellRenderer implements TableCellRenderer, ListCellRenderer,
		TreeCellRenderer {

	/**
	 * The public constructors build this panel with editing turned off, and subclasses may pass in
	 * their own panel.
	 */
	protected final CellEditorPanel delegate;

	protected CellRenderer(CellEditorPanel editorPanel) {
		this.delegate = editorPanel;
	}

	public CellRenderer(final int iconIndex, UserDisplayProvider displayProvider,
			UIResources resources) {
		this(new CellEditorPanel(false, iconIndex, displayProvider, resources));
	}

	/**
	 * The one ResourceProvider serves as both the display provider and the UI resources.
	 */
	public CellRenderer(final int iconIndex, ResourceProvider resourceProvider) {
		this(iconIndex, resourceProvider, resourceProvider);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean selected, boolean hasFocus, int row, int column) {
		return this.delegate.renderForTable(table, value, selected, hasFocus,
				row, column);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		return this.delegate.renderForList(list, value, index, isSelected,
				cellHasFocus);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		return this.delegate.renderForTree(tree, value, selected, expanded,
				leaf, row, hasFocus);
	}

	/**
	 * Reports the shared panel's preferred height, which reflects the last value rendered.
	 */
	public int getPreferredHeight() {
		return delegate.getPreferredHeight();
	}
}
