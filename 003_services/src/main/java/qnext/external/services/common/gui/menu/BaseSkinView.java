package qnext.external.services.common.gui.menu;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A skinned view made of named items (menu entries, buttons); init creates one item per name and
 * applies the default mask.
 */
public abstract class BaseSkinView {

	protected SkinAPI skinApi;

	/** The created items, in the order of their names. */
	protected List items = new Vector();

	protected void init() {
		// Cleared first, so a second init replaces the items instead of adding to them.
		items.clear();
		// Item i always comes from name i, so items holds them in name order.
		for (int i = 0; i < getItemCount(); ++i) {
			JComponent item = createMenuItem(getItemName(i));
			ActionListener listener = getActionListener(i);
			// Items that are not buttons never get the listener.
			if (null != listener && item instanceof AbstractButton) {
				((AbstractButton) item).addActionListener(listener);
			}
			items.add(item);
		}
		// Applied only after every item exists, so the mask can reach all of them.
		applyMask(getDefaultMask());
	}

	/** Mask applied by init; 0 leaves every item in its created state. */
	public int getDefaultMask() {
		return 0;
	}

	protected abstract int getItemCount();

	protected abstract String getItemName(int index);

	protected abstract JComponent createMenuItem(String name);

	/** Listener of the item of that index; null when the view handles its items otherwise. */
	protected ActionListener getActionListener(int index) {
		return null;
	}

	/** Enables, shows or checks the items whose bits are set. */
	public abstract void applyMask(int mask);
}
