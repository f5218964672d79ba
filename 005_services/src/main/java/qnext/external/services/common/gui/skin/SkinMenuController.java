/*
 * Manages a skinned popup menu, or a submenu, whose items a subclass names by position. Visibility
 * is an int bit mask, bit i for item i. updateVisibleItems rebuilds the popup from the base
 * class's item list, puts separators only between non-empty groups, and skips the rebuild when the
 * mask equals currentState. When a submenu opens, the subclass's controller for it is bound to
 * that submenu and filled from getItemState; the controller is unbound again when the submenu
 * closes.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceMenu;
import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import qnext.external.services.logging.DebugLog;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * This class enables easy menu management. The derived class should implement
 * the listener and specify its items, sub menus and states.
 * 
 */
public abstract class SkinMenuController extends SkinMenuBase implements
		MenuListener, PopupMenuListener {

	/**
	 * The currentState value meaning no mask has been applied yet, which forces the next update to
	 * rebuild.
	 */
	protected final static int NO_SELECTION = -1;
	private JComponent popupMenu;
	protected SkinMenu skinMenu;
	/**
	 * Maps each submenu component to its tag so popup events, which only supply the submenu, can
	 * find its name. Created with the first submenu.
	 */
	private Map itemNames;
	private int currentState = NO_SELECTION;
	/**
	 * Set after a contact popup is shown, so the next showing first rebuilds the items from the
	 * saved state.
	 */
	private boolean needsRefresh = false;

	/**
	 * Creates the menu and loads its items.
	 */
	public SkinMenuController(SkinAPI api) {
		this(api, true);
	}

	protected SkinMenuController(SkinAPI api, boolean doInitialization) {

		skinAPI = api;

		skinMenu = skinAPI.getUtility().getSkinMenu();

		if (true == doInitialization) {
			loadItems();
		}
	}

	private void createPopup() {

		popupMenu = new SkinPopupMenu();
		skinMenu.initializePopup((SkinPopupMenu) popupMenu);
	}

	protected boolean isSeparatorAfter(String name) {
		return false;
	}

	protected boolean isSubMenu(String name) {
		return false;
	}

	protected SkinMenuController getSubMenuController(String name) {
		return null;
	}

	protected int getItemState(String name) {
		return 0;
	}

	public int getDefaultState() {
		return (getItemState(null));
	}

	public boolean isPopupVisible() {
		boolean result = false;

		if (null != popupMenu) {
			result = popupMenu.isVisible();
		}
		return result;
	}

	/**
	 * Empties the previously bound popup and resets currentState, so the next update always
	 * rebuilds. Passing null unbinds.
	 */
	protected void setMenu(InstanceMenu menu) {
		if (null != popupMenu) {
			popupMenu.removeAll();
			currentState = NO_SELECTION;
		}
		popupMenu = menu;
	}

	@Override
	protected abstract int getItemCount();

	@Override
	protected abstract String getItemName(int position);

	@Override
	protected JComponent createItemComponent(String tag) {
		JComponent result;
		if (true == isSubMenu(tag)) {
			if (null == itemNames) {
				itemNames = new HashMap();
			}
			// This controller listens to the submenu itself, which lets popupMenuWillBecomeVisible
			// fill it on opening.
			result = skinMenu.constructMenu(tag, null, this, this);
			itemNames.put((InstanceMenu) result, tag);
		} else {
			result = skinMenu.constructMenuItem(tag, null, null, null, 0);
		}

		// Items with null or empty text are only logged as a warning. Every item, submenu or not,
		// gets its tag as action command.
		if (null != ((AbstractButton) result).getText() && 0 < ((AbstractButton) result).getText().length()) {
			;
		} else {
			DebugLog.log("Menu item has not text: " + tag, DebugLog.Level.WARNING, false);
		}

		((AbstractButton) result).setActionCommand(tag);
		return result;
	}

	public void showPopup(Component invoker, int x, int y) {
		
		DebugLog.checkEventDispatchThread();
		
		// Only a top-level popup can be shown. A bound submenu, no loaded items or a popup not yet
		// created by updateVisibleItems throws; an empty popup is simply not shown.
		if (popupMenu instanceof InstanceMenu) {
			throw (new IllegalStateException("SubMenus are shown automatically."));
		}
		if (menuItems.size() <= 0) {
			throw (new IllegalStateException("Menu is not loaded properly!"));
		}
		if (null == popupMenu) {
			throw (new IllegalStateException("Menu should be updated before to show"));
		}
		if (0 < this.popupMenu.getComponents().length) {
			if (true == needsRefresh) {
				reapplyState();
			}
			needsRefresh = false;
			((SkinPopupMenu) popupMenu).show(invoker, x, y);
		}
	}

	public final void showContactPopup(ClientAPI api, int contactUID, MouseEvent evt) {
		
		DebugLog.checkEventDispatchThread();

		if (menuItems.size() <= 0) {
			throw (new IllegalStateException("Menu is not loaded properly!"));
		}
		if (contactUID <= 0) {
			throw (new IllegalArgumentException("Invalid uid: " + contactUID));
		}
		if (true == needsRefresh) {
			reapplyState();
		}
		// Unlike showPopup, this leaves the flag set after the call. A popup with no items is
		// passed on as null.
		needsRefresh = true;

		api.performContactPopup( 0 < this.popupMenu.getComponents().length ? (SkinPopupMenu) this.popupMenu : null, contactUID, evt);
	}

	/**
	 * Clearing currentState first defeats the equal-state shortcut, so the same mask rebuilds the
	 * items.
	 */
	private final void reapplyState() {
		int savedState = this.currentState;
		this.currentState = NO_SELECTION;
		this.updateVisibleItems(savedState);
	}

	/**
	 * Set menu visible items and order. Separators are added automatically.
	 */
	@Override
	public void updateVisibleItems(int state) {

		DebugLog.checkEventDispatchThread();

		if (null == popupMenu) {
			this.createPopup();
		}

		if (state == currentState) {
			return;
		}
		currentState = state;
		boolean wasVisible = false;

		if (true == popupMenu.isVisible()) {
			wasVisible = true;
			popupMenu.setVisible(false);
		}

		popupMenu.removeAll();
		// mask walks bit i alongside item i. A null item at a set bit is skipped and does not
		// start a group.
		int mask = 1;
		boolean addSeparator = false;
		for (int i = 0; i < this.getItemCount(); i++) {

			if (0 != (mask & state)) {
				AbstractButton item = (AbstractButton) this.menuItems.get(i);
				if (null != item) {
					popupMenu.add((JComponent) item);
					addSeparator = true;
				}
			}

			// decide if a separator is needed
			if (true == isSeparatorAfter(getItemName(i)) && true == addSeparator) {

				// search for any visible and non-null item in the next segment
				boolean needSep = false;

				// Looks ahead past hidden items. The first visible non-null item asks for a
				// separator; a visible null item that itself ends a group cancels it. Example: A
				// ends a group and 0b101 shows A and C, giving A, separator, C; with 0b001 nothing
				// follows A, so no trailing separator is added.
				for (int j = i + 1; j < this.getItemCount(); j++) {

					// if visible and non-null
					if (0 != (state & (1 << j))) {
						if (null != (AbstractButton) this.menuItems.get(j)) {
							needSep = true;
							break;
						}

						// if next is a separator also break to avoid double separator
						if (true == isSeparatorAfter(getItemName(j))) {
							needSep = false;
							break;
						}
					}
				}

				if (true == needSep) {
					skinMenu.addSeparator(popupMenu);
					addSeparator = false;
				}
			}

			mask = mask << 1;
		}

		// if the menu was removed from screen and there are visible elements
		// (state!=0) reshow the menu
		// if state==0 the 'currentState==NO_SELECTION' condition would force popup to
		// be reshown all the time when menu is closed after addContactPopup call even
		// if the user selected another contact node
		if (true == wasVisible && state != 0) {
			popupMenu.setVisible(true);
			popupMenu.revalidate();
			popupMenu.repaint();
		}
	}

	/**
	 * Uses the same bit layout over every loaded item; each item must be an InstanceMenuItem.
	 */
	public void setItemStates(int state) {
		DebugLog.checkEventDispatchThread();

		int mask = 1;
		for (int i = 0; i < menuItems.size(); i++) {
			((InstanceMenuItem) menuItems.get(i)).setState(0 != (mask & state));
			mask = mask << 1;
		}
	}

	public void menuCanceled(MenuEvent event) {

		// -------------------------------------------------
		// implementation of javax.swing.event.MenuListener
		// -------------------------------------------------
	}

	public void menuDeselected(MenuEvent event) {
	}

	public void menuSelected(MenuEvent event) {
	}

	public void popupMenuCanceled(PopupMenuEvent event) {
		// ---------------------------------------------------
		// implementation of javax.swing.event.PopupMenuListener
		// ---------------------------------------------------
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
		InstanceMenu start = (InstanceMenu) ((JPopupMenu) event.getSource()).getInvoker();

		// Unbinds the submenu's controller, which empties it and clears its saved state.
		SkinMenuController subMenuController = this.getSubMenuController((String) itemNames.get(start));

		subMenuController.setMenu((InstanceMenu) null);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {

		InstanceMenu start = (InstanceMenu) ((JPopupMenu) event.getSource()).getInvoker();

		String menuName = (String) itemNames.get(start);

		SkinMenuController subMenuController = this.getSubMenuController(menuName);

		int subState = this.getItemState(menuName);
		// Binding happens before the update because updateVisibleItems fills whichever popup is
		// bound.
		subMenuController.setMenu(start);

		subMenuController.updateVisibleItems(subState);
	}

}
