package qnext.external.services.common.gui.skin;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import qnext.services.api.SkinAPI;

/**
 * A popup menu whose items are chosen by a bit mask: item i is shown when bit i is set and the
 * item is not hidden. The action command of an item is its label.
 */
public abstract class SkinPopupMenu {

    protected final SkinAPI skinApi;

    private int itemMask;

    protected SkinPopupMenu(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    public void setItemMask(int mask) {
        itemMask = mask;
    }

    /**
     * Builds the menu of the items in the mask and shows it at the point of the component.
     */
    public void showMenu(Component component, int x, int y) {
        com.qnext.skin.SkinPopupMenu menu = new com.qnext.skin.SkinPopupMenu();
        for (int i = 0; i < getItemCount(); i++) {
            String label = getItemLabel(i);
            if (0 == (itemMask & (1 << i)) || isHiddenItem(label)) continue;
            JMenuItem item = new JMenuItem(label);
            item.setActionCommand(label);
            item.addActionListener(getItemListener(i));
            menu.add(item);
        }
        menu.show(component, x, y);
    }

    protected boolean isHiddenItem(String label) {
        return false;
    }

    protected abstract int getItemCount();

    protected abstract String getItemLabel(int i);

    protected abstract ActionListener getItemListener(int i);
}
