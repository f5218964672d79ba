package qnext.external.services.common.gui.list;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * An item of a list or table view: its texts, its icon for a cell size and its tooltip.
 */
public interface ListItem
{
	/** Texts of the item, the first one its name **/
	public String[] getItems();

	/**
	 * Icon fitting a cell of the given size.
	 */
	public Icon getIcon(Dimension cellSize);

	public String getTooltip();
}
