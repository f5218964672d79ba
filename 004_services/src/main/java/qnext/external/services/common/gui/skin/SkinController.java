package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinMenu;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import qnext.services.api.SkinAPI;

/**
 * The popup menu of a panel's actions: one skin menu item per action id, each with its listener.
 * Action indexes as getActionIndex gives them count from 1.
 */
public abstract class SkinController
{
	protected final SkinAPI skinApi;

	/** Skin keys of the actions, in menu order **/
	protected String[] actionIds;

	/** The panel the actions work on **/
	protected SkinPanel panel;

	private final boolean requestsFocus;

	private JPopupMenu menu;

	protected SkinController(SkinAPI skinApi, boolean requestsFocus)
	{
		this.skinApi = skinApi;
		this.requestsFocus = requestsFocus;
	}

	protected abstract int getActionCount();

	protected abstract String getActionId(int actionIndex);

	/** @return The index, from 1, of the action **/
	public abstract int getActionIndex(String actionId);

	protected abstract ActionListener getActionListener(int actionIndex);

	/** Makes the menu items of the actions **/
	protected void init()
	{
		menu = new com.qnext.skin.SkinPopupMenu();
		// A menu that is not focusable leaves the focus on the component it was opened from.
		menu.setFocusable(requestsFocus);
		SkinMenu skinMenu = skinApi.getSkin().skinMenu;
		// Indexes run from 0 here while getActionIndex counts from 1, so menu component k-1 holds
		// the action of index k.
		for (int i = 0; i < getActionCount(); i++) {
			skinMenu.constructMenuItem(getActionId(i), null, getActionListener(i), menu, i);
		}
	}

	/** Marks the action of the index (from 1) as the one the menu offers first **/
	public void selectAction(int actionIndex)
	{
		// An index outside the menu is ignored. init must have run first, since the menu is made
		// there.
		if (actionIndex >= 1 && actionIndex <= menu.getComponentCount()) {
			menu.setSelected(menu.getComponent(actionIndex - 1));
		}
	}

	public void showPopup(Component component, int x, int y)
	{
		menu.show(component, x, y);
	}
}
