package qnext.external.services.common.gui.skin;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import qnext.services.api.SkinAPI;

/**
 * A popup menu whose items are chosen by a bit mask: item i is shown when bit i is set and the
 * item is not hidden. The action command of an item is its label; its text is the skin's string
 * of the label (the label itself when the skin has none).
 */
public abstract class SkinPopupMenu {

    protected final SkinAPI skinApi;

    private int itemMask;

    /** Whether the menu takes the focus when it is shown. */
    private boolean requestsFocus = true;

    /** The menu of the items in the mask, made by buildMenu. */
    private com.qnext.skin.SkinPopupMenu menu;

    protected SkinPopupMenu(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    protected SkinPopupMenu(SkinAPI skinApi, boolean requestsFocus) {
        this(skinApi);
        this.requestsFocus = requestsFocus;
    }

    public void setItemMask(int mask) {
        itemMask = mask;
    }

    /** Items whose bit is set are shown checked. */
    private int checkMask;

    public void setFlags(int mask) {
        checkMask = mask;
    }

    /**
     * Builds the menu of the items in the mask and shows it at the point of the component.
     */
    public void showMenu(Component component, int x, int y) {
        buildMenu();
        // The menu is rebuilt on every show, so mask and flag changes since the last show take
        // effect.
        menu.show(component, x, y);
    }

    /**
     * Makes the menu of the items in the mask.
     */
    protected void buildMenu() {
        menu = new com.qnext.skin.SkinPopupMenu();
        // A menu that is not focusable is shown without taking the focus from the component.
        menu.setFocusable(requestsFocus);
        for (int i = 0; i < getItemCount(); i++) {
            String label = getItemLabel(i);
            // Bit i of an int mask: only items 0 to 31 can be chosen, as Java masks the shift
            // count, and 1 << 32 is 1 again, the bit of item 0.
            if (0 == (itemMask & (1 << i)) || isHiddenItem(label)) continue;
            com.qnext.skin.InstanceMenuItem item = new com.qnext.skin.InstanceMenuItem();
            // Only the shown text is looked up in the skin; listeners compare the action command
            // against the untranslated label.
            item.setText(skinApi.getSkin().findStringTableEntry(label));
            item.setState(0 != (checkMask & (1 << i)));
            item.setActionCommand(label);
            item.addActionListener(getItemListener(i));
            menu.add(item);
        }
    }

    protected boolean isHiddenItem(String label) {
        return false;
    }

    protected abstract int getItemCount();

    protected abstract String getItemLabel(int i);

    protected abstract ActionListener getItemListener(int i);
}
