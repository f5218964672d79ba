package qnext.external.services.file.common.gui.browse;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.io.PersistentFile;

/**
 * The view a file browser shows its folder in.
 */
public interface FileExplorerView {

    /** The item of the view for a resource of the contact's shares. */
    public PersistentFile createPersistentFile(VirtualPath path, BaseResource resource);

    /**
     * Deselects every item of the view.
     */
    public void clearSelection();

    /** The list of items, to be redrawn when the browser's contents change. */
    public ListView getListView();

    /** Shows the counts of the items in the status line. */
    public void updateStatus();

    /** Locks the view while a request runs and shows its status. */
    public void showStatus(KMessageStatus status);

    /** Unlocks the view when the answer came or the request timed out. */
    public void unlock();

    /** The list of a view's items. */
    public interface ListView {

        /**
         * Redraws the list from the browser's current items.
         */
        public void updateContents();
    }
}
