/*
 * Builds the share configuration context menu from nine resource keys and routes each click to a
 * ZoneController. The base SkinMenuController asks for the item count, names, separators and
 * listener, and every item gets this object as its listener. actionPerformed compares the event's
 * action command with the keys to pick a controller call. setPermissions decides which items are
 * shown and setViewMode which check marks are set, both through bit masks.
 */
package qnext.external.services.file.configurator.share;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.configurator.share.view.ZoneController;
import qnext.services.api.SkinAPI;

public final class ShareMenu extends SkinMenuController implements ActionListener {

    private static final String KEY_PREFIX = "FileShare.MenuItem.Config.";
    /**
     * Array order matters: the ITEM_ constants below are indexes into it, and getItemName hands
     * the keys to the base class in this order.
     */
    private static final String[] KEYS = {
        KEY_PREFIX + "FolderUnshare"    ///< 0
        , KEY_PREFIX + "Rename"         ///< 1
        , KEY_PREFIX + "Download"       ///< 2
        , KEY_PREFIX + "Upload"         ///< 3
        , KEY_PREFIX + "Overwrite"      ///< 4
        , KEY_PREFIX + "Explore"        ///< 5
        , KEY_PREFIX + "IconLarge"      ///< 6
        , KEY_PREFIX + "IconSmall"      ///< 7
        , KEY_PREFIX + "Details"        ///< 8
    };

    private static final int ITEM_UNSHARE = 0;
    private static final int ITEM_RENAME = 1;
    private static final int ITEM_DOWNLOAD = 2;
    private static final int ITEM_UPLOAD = 3;
    private static final int ITEM_OVERWRITE = 4;
    private static final int ITEM_EXPLORE = 5;
    private static final int ITEM_ICON_LARGE = 6;
    private static final int ITEM_ICON_SMALL = 7;
    private static final int ITEM_DETAILS = 8;

    private final ZoneController actions;

    public ShareMenu(SkinAPI skinApi, ZoneController actions) {
        super(skinApi, true);
        this.actions = actions;
    }

    @Override
    protected int getItemCount() {
        return KEYS.length;
    }

    @Override
    protected String getItemName(int index) {
        return KEYS[index];
    }

    @Override
    protected boolean isSeparatorAfter(String itemName) {
        // Separators follow Rename, Overwrite and Explore, splitting the menu into list edits,
        // permission toggles, explore and view choices.
        return KEYS[ITEM_RENAME].equals(itemName)
                || KEYS[ITEM_OVERWRITE].equals(itemName)
                || KEYS[ITEM_EXPLORE].equals(itemName)
                ;
    }

    @Override
    protected ActionListener getListener(int index) {
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action command is expected to equal one of the keys; any other command only logs a
        // warning.
        final String action = e.getActionCommand();
        if (KEYS[ITEM_UNSHARE].equals(action)) {
            actions.removeSelected();
        }
        else if (KEYS[ITEM_RENAME].equals(action)) {
            // The Rename item calls clearAll, which ShareController implements by starting an
            // inline edit when exactly one row is selected.
            actions.clearAll();
        }
        else if (KEYS[ITEM_DOWNLOAD].equals(action)) {
            // The new permission is the negation of the item's current check state; the numbers 1,
            // 2 and 3 select download, upload and overwrite in ShareController.setItemState.
            final boolean state = isUnselected(e);
            actions.setItemState(1, state);
        }
        else if (KEYS[ITEM_UPLOAD].equals(action)) {
            final boolean state = isUnselected(e);
            actions.setItemState(2, state);
        }
        else if (KEYS[ITEM_OVERWRITE].equals(action)) {
            final boolean state = isUnselected(e);
            actions.setItemState(3, state);
        }
        else if (KEYS[ITEM_EXPLORE].equals(action)) {
            actions.reload();
        }
        else if (KEYS[ITEM_ICON_LARGE].equals(action)) {
            // View numbers passed on: large icons 2, small icons 1, details 3.
            applyView(e, 2);
        }
        else if (KEYS[ITEM_ICON_SMALL].equals(action)) {
            applyView(e, 1);
        }
        else if (KEYS[ITEM_DETAILS].equals(action)) {
            applyView(e, 3);
        }
        else {
            DebugLog.log("Unknown menu action: " + action, DebugLog.Level.WARNING, true);
        }
    }

    private static final boolean isSelected(ActionEvent e) {
        return ((InstanceMenuItem)e.getSource()).getState();
    }

    private static final boolean isUnselected(ActionEvent e) {
        return !isSelected(e);
    }

    /**
     * Asks the controller to switch view only when the clicked item is not already checked;
     * otherwise it just logs a warning.
     */
    private void applyView(ActionEvent event, int view) {
        if (false == isSelected(event)) {
            actions.selectItem(view);
        }
        else {
            DebugLog.log("View " + view + " is already set", DebugLog.Level.WARNING, false);
        }
    }

    public void setPermissions(boolean isListAddEnabled ///< Allow adding folders to the list
                                , boolean isListRemEnabled ///< Allow removing folders from the list
                                , boolean isListRenameEnabled ///< Allow renaming folders on the list
                                , boolean isListViewEnabled ///< Allow changing view styles
                                , boolean isItemDownloadEnabled ///< Allow downloading 
                                , boolean isItemUploadEnabled ///< Allow uploading
                                , boolean isItemOverwriteEnabled ///< Allow overwriting
                                ) 
    {
        // Visibility mask: add 1, remove 2, download 4, upload 8, overwrite 0x10, rename 0x20, and
        // view changes set both 0x40 and 0x80; for example, remove, download and view enabled give
        // 0xC6.
        int flags = 0;
        if (isListAddEnabled) flags |= 1;
        if (isListRemEnabled) flags |= 2;
        if (isItemDownloadEnabled) flags |= 4;
        if (isItemUploadEnabled) flags |= 8;
        if (isItemOverwriteEnabled) flags |= 0x10;
        if (isListRenameEnabled) flags |= 0x20;
        if (isListViewEnabled) {
            flags |= 0xc0;
        }
        updateVisibleItems(flags);
    }

    public void setViewMode(boolean isItemDownloadEnabled ///< Allow downloading 
                            ,boolean isItemUploadEnabled ///< Allow uploading
                            , boolean isItemOverwriteEnabled ///< Allow overwriting
                            , int view ///< Current view
                            ) 
    {
        // Check-state mask uses the same download, upload and overwrite bits, plus 0x80 for view 1
        // and 0x40 for view 2; any other view logs an error and falls back to 0x40, so download
        // with view 1 gives 0x84.
        int flags = 0;
        if (isItemDownloadEnabled) flags |= 4;
        if (isItemUploadEnabled) flags |= 8;
        if (isItemOverwriteEnabled) flags |= 0x10;
        if (1 == view) flags |= 0x80;
        else if (2 == view) flags |= 0x40;
        else {
            DebugLog.log("Unknown view: " + view, DebugLog.Level.ERROR, true);
            flags |= 0x40;
        }
        setItemStates(flags);
    }
}
