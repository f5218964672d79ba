package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.SkinPopupMenu;

import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.services.api.SkinAPI;

/**
 * Popup menu of skinned items named by the subclass. Each time the menu opens, item i is enabled
 * when bit i of the flags the subclass gives for the item's name is set.
 */
public abstract class SkinMenu extends SkinPopupMenu
{
	private final SkinAPI skinApi;

	/**
	 * Items are check box items showing isItemChecked.
	 */
	private final boolean checkable;

	/**
	 * Empty until buildMenu runs, so opening the menu before then updates nothing.
	 */
	private InstanceMenuItem[] items = new InstanceMenuItem[0];

	protected SkinMenu(SkinAPI skinApi, boolean checkable)
	{
		this.skinApi = skinApi;
		this.checkable = checkable;
		addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// The items are updated on every open, so they follow the current state rather
				// than that at build time.
				updateItems();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	protected abstract int getItemCount();

	protected abstract String getItemName(int index);

	/**
	 * @return the bits of the items that are enabled
	 */
	protected abstract int getItemFlags(String item);

	protected abstract boolean isItemChecked(String item);

	protected abstract ActionListener getItemListener(int index);

	/**
	 * Makes the items, each with its name as action command and joined to its listener.
	 */
	protected void buildMenu()
	{
		com.qnext.skin.SkinMenu skinMenu = skinApi.getUtility().getSkinMenu();
		skinMenu.initializePopup(this);
		// A second buildMenu replaces all the items with new ones.
		items = new InstanceMenuItem[getItemCount()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = skinMenu.constructMenuItem(getItemName(i), null, getItemListener(i), this, i);
		}
	}

	private void updateItems()
	{
		for (int i = 0; i < items.length; i++)
		{
			String name = getItemName(i);
			// Flags 5 (binary 101) enable items 0 and 2. Java masks int shifts to five bits, so
			// item 32 reads bit 0 again.
			items[i].setEnabled(0 != (getItemFlags(name) & (1 << i)));
			// When the menu is not checkable, isItemChecked is never called and every state is
			// cleared.
			items[i].setState(checkable && isItemChecked(name));
		}
	}
}
