package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A resource of the shared tree. A resource may carry its own permission (a shared folder does);
 * without one it has the permission of the folder it lies in.
 */
public class KFSResource extends BaseResource {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless a subclass sets it, as VirtualResource does; null means the folder's permission
     * applies.
     */
    protected KFSPermission permission;

    public KFSResource(KPath path, KBitmaskInt type, long length, long lastModified) {
        super(path, type, length, lastModified);
    }

    public KFSPermission getPermission() {
        return permission;
    }
}
