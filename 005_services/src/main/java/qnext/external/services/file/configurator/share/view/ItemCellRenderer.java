/*
 * Renders shared items using a cell size and count chosen by whether details are shown.
 */
package qnext.external.services.file.configurator.share.view;

import java.awt.Dimension;

import qnext.external.services.common.gui.cell.CellRenderer;

final class ItemCellRenderer extends CellRenderer {
	static final Dimension SMALL_SIZE = new Dimension(24, 22);
	static final Dimension LARGE_SIZE = new Dimension(52, 52);

	public ItemCellRenderer(final boolean isDetailsVisible,
			final qnext.external.services.common.gui.theme.ResourceProvider provider) {
		// Details shown gives 52x52 and 3, otherwise 24x22 and 1; VirtualListItem.getIcon returns
		// its large icon only for the 52x52 size.
		super(isDetailsVisible ? LARGE_SIZE : SMALL_SIZE, isDetailsVisible ? 3 : 1, provider);
	}

}
