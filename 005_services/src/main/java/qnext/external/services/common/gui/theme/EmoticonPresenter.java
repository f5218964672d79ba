package qnext.external.services.common.gui.theme;

import javax.swing.Icon;

import qnext.external.services.common.item.EmoticonItem;

/**
 * Presentation layer for an emoticon item.
 */
public interface EmoticonPresenter
{
	/**
	 * Converts an item to a display string.
	 * @return the human readable text for this item, {@code null} if none
	 */
	String getDisplayText(EmoticonItem item);

	/**
	 * Get a tool tip string for an item.
	 * @return the human readable text for this item's tool tip, {@code null} if none
	 */
	String getToolTip(EmoticonItem item);

	/**
	 * Get an icon for an item in the given state.
	 * @return the icon for this item, {@code null} if none
	 */
	Icon getItemIcon(EmoticonItem item, int state);
}
