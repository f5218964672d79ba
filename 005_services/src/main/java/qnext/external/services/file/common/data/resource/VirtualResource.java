package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A shared ("virtual") folder as listed under the root, with its permission and flags.
 */
public class VirtualResource extends KFSResource {

    private static final long serialVersionUID = 1L;

    private KBitmaskInt flags;

    public VirtualResource(KPath path, KBitmaskInt type, long length, long lastModified,
            KFSPermission permission, KBitmaskInt flags) {
        super(path, type, length, lastModified);
        this.permission = permission;
        this.flags = flags;
    }

    public KBitmaskInt getFlags() {
        return flags;
    }

    /**
     * Replaces the length given at construction; shared folders start with 0.
     */
    public void setSize(long size) {
        length = size;
    }
}
