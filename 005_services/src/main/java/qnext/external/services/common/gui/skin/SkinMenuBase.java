package qnext.external.services.common.gui.skin;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A skinned menu whose items the subclass names; item i of the menu is shown when bit i of the
 * state given to updateVisibleItems is set.
 */
public abstract class SkinMenuBase {

	/**
	 * Left for the subclass to set; loadItems does not read it.
	 */
	protected SkinAPI skinAPI;

	/** The item components, in the order of their names. */
	protected final Vector menuItems = new Vector();

	/**
	 * Read again on every pass of loadItems, so it should not change while items are loaded.
	 */
	protected abstract int getItemCount();

	protected abstract String getItemName(int position);

	/** Makes the component of the item of the name. */
	protected abstract JComponent createItemComponent(String name);

	/** The listener of the item at the position; null for none. */
	protected ActionListener getListener(int position) {
		return null;
	}

	/** Shows the items whose bits are set in the state. */
	public abstract void updateVisibleItems(int state);

	/**
	 * Makes the component of every item and joins it to its listener.
	 */
	protected void loadItems() {
		menuItems.removeAllElements();
		for (int i = 0; i < getItemCount(); i++) {
			JComponent item = createItemComponent(getItemName(i));
			ActionListener listener = getListener(i);
			// A listener for an item that is not an AbstractButton is dropped without notice.
			if (null != listener && item instanceof AbstractButton) {
				((AbstractButton) item).addActionListener(listener);
			}
			menuItems.add(item);
		}
	}
}
