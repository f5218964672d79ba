package qnext.external.services.jukebox.configurator.izone.view;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.develop.logging.Debug;
import qnext.services.api.SkinAPI;

class ItemPopupMenu extends SkinPopupMenu implements ActionListener {

    /**
     * Item keys are built from this prefix and double as the action commands compared in
     * actionPerformed.
     */
    private final static String MENU_PREFIX = "Jukebox.MenuItem.IZone.";

    /**
     * Maps all the commands that the popup menu supports
     */
    private final static String[] MENU_ACTIONS = {
        MENU_PREFIX + "Unshare", //
        MENU_PREFIX + "IconLarge", //
        MENU_PREFIX + "IconSmall"};

    /**
     * Maps the menu action indices
     */
    private final static int UNSHARE_INDEX = 0;
    /**
     * These indices must follow the order of MENU_ACTIONS.
     */
    private final static int ICON_LARGE_INDEX = 1;
    private final static int ICON_SMALL_INDEX = 2;

    /**
     * Holds the reference to the view mode control that owns this menu</p>
     */
    private final ViewModeControl owner;

    /**
     * Construct a popup menu using the specified skin client
     * and owner controller
     * @param skinClient the skin client object</p>
     * @param owner the control that owns the popup menu
     */
    public ItemPopupMenu(final SkinAPI skinClient, final ViewModeControl owner) {
        // Call the super constructor and store the owner controller
        super(skinClient, true);
        this.owner = owner;
    }

    @Override
    protected int getItemCount() {
        // Just return the known action count
        return MENU_ACTIONS.length;
    }

    @Override
    protected String getItemLabel(final int index) {
        // Return the requested item key
        return MENU_ACTIONS[index];
    }

    protected boolean isUnshareAction(final String itemKey) {
        // Lets the base menu identify the unshare item by key.
        return MENU_ACTIONS[UNSHARE_INDEX].equals(itemKey);
    }

    @Override
    protected ActionListener getItemListener(final int index) {
        // All items share this listener; actionPerformed tells them apart by action command.
        return this;
    }

    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(final ActionEvent e) {
        // Extract the command
        final String command = e.getActionCommand();

        // Determine which action is performed
        if (MENU_ACTIONS[UNSHARE_INDEX].equals(command)) {
            // Remove selected items
            owner.removeSelected();
        } else if (MENU_ACTIONS[ICON_LARGE_INDEX].equals(command)) {
            // Make sure the large view style is selected
            final boolean checked = isUnchecked(e);
            // Mode 2 is chosen when the item reports an unchecked state, otherwise mode 1.
            owner.setViewMode(checked ? 2 : 1);
        } else if (MENU_ACTIONS[ICON_SMALL_INDEX].equals(command)) {
            // Make sure the small view style is selected
            final boolean checked = isUnchecked(e);
            // Mirror of the large item: mode 1 when unchecked state is reported, otherwise mode 2.
            owner.setViewMode(checked ? 1 : 2);

        } else {
            // Unknown action performed
            Debug.printMessage("Unknown menu action: " + command, Debug.ErrorLevel.INFO, true);
        }
    }

    /**
     * Determines whether the sending menu item has been unchecked
     * @param e the action event notifying the click
     * @return true if the sending menu item was unchecked
     */
    private static boolean isUnchecked(final ActionEvent e) {
        // Extract the source menu item and return the inverted selection
        // state
        final InstanceMenuItem menu = (InstanceMenuItem) e.getSource();
        // Assumes the event source is always an InstanceMenuItem; anything else throws
        // ClassCastException.
        return !menu.getState();
    }

    /**
     * Updates the popup menu flags of the 'Remove Items' and icon size items;
     * each flag bit maps a menu action index
     *
     * @param selected selection exists
     * @param itemsSet whether the view items are set
     */
    public void updateMenuFlags(final boolean selected, final boolean itemsSet) {
        // Bit 0 is the unshare item and bits 1 and 2 are the icon items; 0x6 is 0x2 | 0x4, both
        // icon items together.
        int flags = 0x0;

        // Determine each option flag separately
        if (selected) {
            flags |= 0x1;
        }
        if (itemsSet) {
            flags |= 0x6;
        }

        // and set them
        setItemMask(flags);
    }

    /**
     * Updates the popup menu's 'Small Icons' and 'Large Icons' items selection
     *
     * @param viewMode the current view mode to update the menu items check state for
     */
    public void updateForViewMode(final int viewMode) {
        int flags = 0x0;
        // 0x4 checks the item at index 2 (small icons) and 0x2 the item at index 1 (large icons).
        if (viewMode == ViewModeControl.MODE_ONE) {
            // Select the small icons item
            flags |= 0x4;
        } else if (viewMode == ViewModeControl.MODE_TWO) {
            // Select the large icons item
            flags |= 0x2;
        } else {
            // Unregistered state
            Debug.printMessage("Unknown view: " + viewMode, Debug.ErrorLevel.WARNING, true);
            // An unknown mode falls back to checking the large icons item.
            flags |= 0x2;
        }

        // Update check states and set the menu to this panels current view mode
        setFlags(flags);
    }
}
