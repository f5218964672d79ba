package qnext.external.services.file.common.data.permission;

import java.util.Hashtable;

import qnext.external.services.file.common.data.path.PhysicalPath;
import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * Permission of each shared folder, by its virtual path. A path has the permission of the
 * closest shared folder it lies in.
 */
public class PermissionMap {

    private final Hashtable permissions = new Hashtable();
    private final boolean inherit;

    /**
     * @param inherit whether a path with no shared folder above it gets the root permission
     *                (list only) instead of none
     */
    public PermissionMap(boolean inherit) {
        this.inherit = inherit;
    }

    public void put(VirtualPath path, KFSPermission permission, PhysicalPath physical) {
        if (null != path && null != permission) {
            // Keyed by the full name string, so lookup is case-sensitive and ignores the search
            // flag. A later put for the same path replaces the earlier one.
            permissions.put(path.getFullName(), permission);
        }
    }

    /** The permission of the path, or null when it lies in no shared folder. */
    public KFSPermission get(VirtualPath path) {
        // Walks up from the path itself until getParent gives null. For "/a/b/c" it checks
        // "/a/b/c", "/a/b", "/a" and "/", and the nearest hit wins.
        for (VirtualPath current = path; null != current; current = current.getParent()) {
            KFSPermission permission = (KFSPermission) permissions.get(current.getFullName());
            if (null != permission) {
                return permission;
            }
        }
        return inherit ? new KFSPermission(true, false, false, false) : null;
    }

    public void clear() {
        permissions.clear();
    }
}
