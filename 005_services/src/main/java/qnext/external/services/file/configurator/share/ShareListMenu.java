/*
 * Shows or hides share list buttons according to a SharePermissions object: setPermissions turns
 * its three booleans into a bit mask and hands it to the inherited updateVisibleItems.
 */
package qnext.external.services.file.configurator.share;

import qnext.external.services.common.gui.skin.SkinButtonBar;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.config.Config;

public class ShareListMenu extends SkinButtonBar {
    private static final int MODE_NONE = 0;
    private static final int MODE_LIST = 1;
    private static final int MODE_TABLE = 2;

    private static final int FLAG_SHARE = 1 << 0;   ///< Flag for share context menu item
    private static final int FLAG_REMOVE = 1 << 1; ///< Flag for remove context menu item
    private static final int FLAG_RENAME = 1 << 2; ///< Flag for rename context menu item

    public ShareListMenu(SkinContext context, String[] fileOpenCloseMenu) {
        super(context, fileOpenCloseMenu);
    }

    public void setPermissions(SharePermissions permissions) {
        super.updateVisibleItems(toFlags(permissions));
    }

    /**
     * Builds the mask as share 1, remove 2 and rename 4, so share plus rename gives binary 101
     * (5); a null permissions argument throws NullPointerException at the first getter.
     */
    private static final int toFlags( SharePermissions permissions) {
        int flags = 0;

        if (true == permissions.getPermShare()) flags |= FLAG_SHARE;
        if (true == permissions.getPermRemove()) flags |= FLAG_REMOVE;
        if (true == permissions.getPermRename()) flags |= FLAG_RENAME;

        if (Config.LOG_ENABLED)
            DebugLog.print(Config.LOG_TAG, "\t\tConfig buttons: " + Integer.toBinaryString(flags));

        return flags;
    }

}
