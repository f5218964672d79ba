package qnext.external.services.common.gui.menu;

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

import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Super class for skin menus and their sub menus.
 *
 * <pre>
 * Items are created from the names given by getItemCount() and getItemName(int);
 * the mask passed to applyMask(int) selects which of them are shown.
 *
 * Optional hooks:
 * 1. hasSeparatorBefore(String name) to insert separators.
 * 2. isSubMenu(String name) if the item is a sub menu, derived from MenuController.
 * 3. getSubMenu(String name) returns the sub menu controller for the item.
 * 4. getMenuMask(String name) returns the mask for the sub menu with that name.
 * </pre>
 */
public abstract class MenuController extends BaseSkinView implements MenuListener, PopupMenuListener {
	
	/**
	 * All bits set, so -1 differs from any real mask and forces the next applyMask to rebuild.
	 */
	protected static final int NO_MASK = -1;
	
	/** Popup menu which is used to store shown content. */
	private JComponent popup;
	protected SkinMenu menu;
	
	/** Sub menu components mapped to their item names. */
	private Map menuKeys;
	
	/**
	 * Mask for a menu.
	 *
	 * Represents or-ed values of (1 << i) for visible items, where i is the
	 * item index; shown items keep the relative order of the menu items.
	 */
	private int currentMask = NO_MASK;
	
	/**
	 * Set while a contact popup is handed to the client; the next show reapplies the mask to
	 * restore items that popup may have changed.
	 */
	private boolean pendingShow = false;
	
	/**
	 * Common constructor, creates the menu items at once.
	 */
	public MenuController(SkinAPI skinAPI) {
		this(skinAPI, true);
	}
	
	/**
	 * Common for menus and submenus constructor.
	 * If @param init is true will call init method to create menu item.
	 */
	protected MenuController(SkinAPI skinAPI, boolean init) {
		skinApi = skinAPI;
		menu = skinAPI.getUtility().getSkinMenu();
		if(true == init) {
			init();
		}
	}
	
	/**
	 * Creates an empty skin popup menu.
	 */
	private void createPopup() {
		popup = new SkinPopupMenu();
		// Lets the skin menu set up the new popup before items are added.
		menu.initializePopup ((SkinPopupMenu)popup);
	}
	
	protected boolean hasSeparatorBefore(String itemName) {
		return false;
	}
	
	protected boolean isSubMenu(String name) {
		return false;
	}
	
	protected MenuController getSubMenu(String name) {
		return null;
	}
	
	protected int getMenuMask(String name) {
		return 0x00000000;
	}
	
	/**
	 * @return mask used when no sub menu name is given.
	 */
	public int getDefaultMask() {
		return getMenuMask(null);
	}
	
	public boolean
	isShown() {
		if(null != popup) {
			return popup.isVisible();
		}
		else {
			return false;
		}
	}
	
	/**
	 * The old popup is emptied before replacement so shared item buttons are detached from it.
	 */
	protected void setPopup(InstanceMenu invoker) {
		if(null != popup) {
			popup.removeAll();
			currentMask = NO_MASK;
		}
		popup = invoker;
	}
	
	// Template methods to get item name for creation or for submenus dispatching.
	// They should be implemented in lowest level in the case of nested submenus.
	@Override
	protected abstract int getItemCount();
	
	@Override
	protected abstract String getItemName(int index);
	
	/** Override to make sub menus creation easier. */
	@Override
	protected JComponent createMenuItem(String name) {
		Object result;
		
		if(true == isSubMenu(name)) {
			if(null == menuKeys) {
				menuKeys = new HashMap();
			}
			// Sub menus register this controller as listener so opening one fills it through
			// popupMenuWillBecomeVisible.
			result = menu.constructMenu (name, null, this, this);
			menuKeys.put((InstanceMenu)result, name);
		}
		else {
			result = menu.constructMenuItem (name, null, null, null, 0);
		}
		
		if(((AbstractButton)result).getText() == null || ((AbstractButton)result).getText().length() <= 0) {
			AppLogger
			.log("Menu item has not text: " + name,
			   AppLogger.LogLevel.INFO, false);
		}
		
		((AbstractButton)result).setActionCommand (name);
		
		return (JComponent)result;
	}
	
	/**
	 * Shows the popup at the given position of the component.
	 */
	public void showPopup(final Component component, final int x, final int y) {
		AppLogger.checkSwingThread();
		
		if(popup instanceof InstanceMenu) {
			throw new IllegalStateException(
					"SubMenus are shown automatically.");
		}
		
		if(items.size() <= 0) {
			throw new IllegalStateException("Menu is not loaded properly!");
		}
		
		if(null == popup) {
			throw new IllegalStateException(
					"Menu should be updated before to show");
		}
		
		// An empty popup is not shown at all.
		if(0 < popup.getComponents().length) {
			if(true == pendingShow) {
				clearPendingMask();
			}
			
			pendingShow = false;
			
			((SkinPopupMenu)popup).show (component,
			                             x, y);
		}
	}
	
	/**
	 * @param client api which shows the popup. If the popup has no content,
	 * <code>null</code> is passed instead of it.
	 * @param uid unique id of contact for which popup will be shown.
	 * @param event event that cause the popup show.
	 */
	public final void showContactPopup(		ClientAPI client,
	                                        final int uid, final MouseEvent event) {
		AppLogger.checkSwingThread();
		
		if(items.size() <= 0) {
			throw new IllegalStateException("Menu is not loaded properly!");
		}
		
		if(uid <= 0) {
			throw new IllegalArgumentException("Invalid uid: " + uid);
		}
		
		if(true == pendingShow) {
			clearPendingMask();
		}
		
		pendingShow = true;
		
		// The client receives null instead of an empty popup.
		client.performContactPopup (	0 < popup.getComponents().length ?
		                                (SkinPopupMenu)popup : null, uid, event);
	}
	
	/**
	 * Resets the current mask and applies the previous one again.
	 */
	private final void clearPendingMask() {
		// The mask is cleared first, otherwise applyMask would see an equal mask and skip the
		// rebuild.
		int mask = currentMask;
		currentMask = NO_MASK;
		applyMask(mask);
	}
	
	/**
	 * @param mask see doc for currentMask.
	 */
	@Override
	public void applyMask(int mask) {
		AppLogger.checkSwingThread();
		
		if(null == popup) {
			createPopup();
		}
		
		// Unchanged masks return before touching the popup; the popup is still created on first
		// call.
		if(mask == currentMask) { //Quick check.
			return;
		}
		
		currentMask = mask;
		
		boolean needShow = false;
		
		if(popup.isVisible()) {
			needShow = true;
			popup.setVisible(false);
		}
		
		popup.removeAll();
		
		// Bit 0 stands for item 0; only the first 32 items can be addressed, e.g. mask 0b101 shows
		// items 0 and 2.
		int index = 1;
		boolean hasIcon = false;
		
		for(int i = 0; i < getItemCount(); ++i) {
			if(0 != (index & mask)) {
				AbstractButton item = (AbstractButton)items.get (i);
				
				if(null != item) {
					popup.add (item);
					hasIcon = true;
				}
			}
			
			// A separator is added only between shown items: something must be shown before it and
			// a shown item must follow before the next separator point.
			if(true == hasSeparatorBefore(getItemName (i)) && true == hasIcon) {
				boolean separatorNeeded = false;
				
				for(int j = i + 1; j < getItemCount(); ++j) {
					if(0 != ((1 << j) & mask)) { //Item is shown.
						AbstractButton item = (AbstractButton)items.get (j);
						
						if(null != item) {
							separatorNeeded = true;
							break;
						}
						
						if(true == hasSeparatorBefore(getItemName (j))) {
							//Separator was added but no icon - nothing to separate.
							break;
						}
					}
				}
				
				if(true == separatorNeeded) {
					menu.addSeparator (popup);
					hasIcon = false;
				}
			}
			
			index = index << 1;
		}
		
		// A popup that was visible is shown again only when the new mask leaves something to show.
		if(true == needShow && 0 != mask) {
			popup.setVisible(true);
			popup.revalidate();
			popup.repaint();
		}
	}
	
	/**
	 * @param state mask of states to be set on this menu items.
	 * Item is on as soon as according bit in mask is set.
	 */
	public void setItemStates(int state) {
		AppLogger.checkSwingThread();
		
		int index = 1;
		
		// Bit i sets item i on or off, e.g. state 0b10 turns on only item 1.
		for(int i = 0; i < items.size(); ++i) {
			((InstanceMenuItem) (items.get (i))).setState(0 != (index & state));
			index = index << 1;
		}
	}
	
	//Menu listener methods.
	public void menuCanceled(MenuEvent e) { /* Do nothing. */ }
	
	public void menuDeselected(MenuEvent e) { /* Do nothing. */ }
	
	public void menuSelected(MenuEvent e) { /* Do nothing. */ }
	
	//PopupListener methods.
	public void popupMenuCanceled(PopupMenuEvent e) {}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		InstanceMenu invoker = (InstanceMenu)((JPopupMenu)e.getSource()).getInvoker();
		
		// Clears the sub menu's popup reference when it closes, so the next opening reapplies its
		// mask.
		MenuController menu = MenuController.this.getSubMenu(((String)menuKeys.get(invoker)));
		
		menu.setPopup ((InstanceMenu)null);
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		InstanceMenu invoker = (InstanceMenu)((JPopupMenu)e.getSource()).getInvoker();
		
		String key = (String)menuKeys.get(invoker);
		MenuController controller = getSubMenu(key);
		// Mask is read for the sub menu's name, and the popup is attached before applying so items
		// go into the invoking menu.
		int mask = getMenuMask(key);
		controller.setPopup (invoker);
		controller.applyMask (mask);
	}
	
} // class MenuController
