package qnext.external.services.file.client.logic;

import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.external.util.storage.DataStorage;

/**
 * The client's copy of the remote listings already received, by folder, kept up to date with the
 * changes the server reports, so a folder seen before is shown without asking again.
 */
public class CacheManager extends DataStorage {

    /** Reason of a browse the cache cannot answer. */
    public static final int NOT_CACHED = 103;

    private final PermissionManager permissions;
    /**
     * Keyed by the folder's full virtual name, so there is one listing per folder and a later
     * listing of the same folder replaces the earlier one.
     */
    private final Hashtable listings = new Hashtable();

    public CacheManager(DataStorage parent, PermissionManager permissions) {
        super(parent);
        this.permissions = permissions;
    }

    public synchronized void addListResource(KFSListResource list) {
        // A listing without a virtual path has no key, so it is not cached.
        if (null != list.getPathVirtual()) {
            listings.put(list.getPathVirtual().getFullName(), list);
        }
    }

    /**
     * Answers the browse of the path from the cache: the callback gets the listing, or reason 103
     * when it is not cached, or the permission's refusal.
     */
    public synchronized void browseCache(OperationType operation, VirtualPath path, VirtualPath target,
            OperationCallback callback) {
        // Access is checked before the cache is read. On refusal this method sends nothing more to
        // the callback.
        KMessageStatus status = permissions.checkAccess(operation, path, callback);
        if (false == status.isSucceed()) {
            return;
        }
        KFSListResource list = (KFSListResource) listings.get(path.getFullName());
        if (null == list) {
            callback.respond(path, NOT_CACHED);
        } else {
            callback.setData(list);
        }
    }

    /**
     * Applies a change the server reported: a deleted item leaves its folder's listing (and its
     * own listing is dropped); an added or updated item replaces the one of the same name.
     */
    public synchronized void updateEntry(KOperationBase operation, VirtualPath path, KFSResource resource) {
        VirtualPath parent = path.getParent();
        // The parent's listing is looked up first. A path with no parent has no listing to update.
        KFSListResource list = (null == parent) ? null : (KFSListResource) listings.get(parent.getFullName());
        if (operation.equals(OperationType.DELETE)) {
            // A deleted folder's own listing is dropped even when its parent is not cached.
            listings.remove(path.getFullName());
        }
        if (null == list) {
            return;
        }
        Vector items = list.getList();
        // Walking backwards keeps remove(i) from shifting entries not yet visited. Every item of
        // that name goes, duplicates included.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((KFSResource) items.get(i)).getName().equals(path.getItemName())) {
                items.remove(i);
            }
        }
        // The old entry was removed above, so an update replaces it instead of adding beside it. A
        // null resource leaves the name removed.
        if (false == operation.equals(OperationType.DELETE) && null != resource) {
            list.put(resource);
        }
    }
}
