package qnext.external.services.file.common.data.permission;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.KFSResource;

/**
 * Decides which operations are allowed on the paths of the shared tree. Each shared folder
 * carries a permission (taken from the listed resources); a path has the permission of the
 * closest shared folder above it. Listing needs the list right, reading (download) the download
 * right, new items the upload right, and changing, renaming or deleting an existing item the
 * overwrite right; a shared folder itself and the root can be neither renamed nor deleted.
 * A refusal has reason 7, a path outside every shared folder reason 9, no path reason 6.
 */
public class PermissionManager {

    private final PermissionMap permissions;

    public PermissionManager(boolean client) {
        // Paths with no shared folder above them get no permission, so checkAccess reports reason
        // 9 for them.
        permissions = new PermissionMap(false);
    }

    /** Takes the permission a listed resource of the given folder carries, if any. */
    public void addResourcePermission(VirtualPath parent, KFSResource resource) {
        if (null != resource && null != resource.getPermission()) {
            // A resource that carries a virtual path is keyed by it; otherwise the key is the
            // folder plus the resource name.
            VirtualPath path = (resource.getPath() instanceof VirtualPath)
                    ? (VirtualPath) resource.getPath()
                    : new VirtualPath(parent, resource.getName());
            permissions.put(path, resource.getPermission(), null);
        }
    }

    /**
     * Checks the operation on the path. The outcome is returned and, when a callback is given,
     * also set on it.
     */
    public KMessageStatus checkAccess(KOperationBase operation, VirtualPath path, OperationCallback callback) {
        // Stays -1 when the operation is allowed.
        int reason = -1;
        if (null == path || null == operation) {
            reason = 6;
        } else {
            KFSPermission permission = permissions.get(path);
            if (null == permission) {
                reason = 9;
            } else if (false == isAllowed(operation, path, permission)) {
                reason = 7;
            }
        }
        // The status and the callback are produced for every outcome, including -1.
        KMessageStatus status = new KMessageStatus(operation, path, reason);
        if (null != callback) {
            callback.respond(path, reason);
        }
        return status;
    }

    public KMessageStatus checkPath(KOperationBase operation, VirtualPath path, OperationCallback callback,
            boolean recursive) {
        return checkAccess(operation, path, callback);
    }

    private static boolean isAllowed(KOperationBase operation, VirtualPath path, KFSPermission permission) {
        // A shared folder's parent is the root, so deleting or moving "/music" fails even with
        // overwrite, while "/music/a.mp3" may pass.
        if (operation.equals(OperationType.DELETE) || operation.equals(OperationType.MOVE)) {
            VirtualPath parent = path.getParent();
            return permission.canOverwrite() && null != parent && false == parent.isRoot();
        }
        if (operation.equals(OperationType.READ) || operation.equals(OperationType.DOWNLOAD)
                || operation.equals(OperationType.COPY)) {
            return permission.canDownload();
        }
        if (operation.equals(OperationType.CREATE) || operation.equals(OperationType.CREATE_FOLDER)
                || operation.equals(OperationType.UPLOAD) || operation.equals(OperationType.ADD)) {
            return permission.canUpload();
        }
        if (operation.equals(OperationType.WRITE) || operation.equals(OperationType.REPLACE)
                || operation.equals(OperationType.UPDATE)) {
            return permission.canOverwrite();
        }
        // FAILED is always refused.
        if (operation.equals(OperationType.FAILED)) {
            return false;
        }
        // Every operation not named above needs only the list right.
        return permission.canList();
    }

    public int comparePaths(VirtualPath left, VirtualPath right) {
        // Ordering ignores case, like isSamePath; both paths must be non-null.
        return left.getFullName().compareToIgnoreCase(right.getFullName());
    }

    public boolean isSamePath(VirtualPath left, VirtualPath right) {
        return null != left && left.isSamePath(right);
    }
}
