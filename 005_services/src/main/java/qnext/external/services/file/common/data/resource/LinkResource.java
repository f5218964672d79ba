package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * An item that stands for another place of the shared tree (a search result): it points at the
 * full virtual path of the item.
 */
public class LinkResource extends KFSResource {

    private static final long serialVersionUID = 1L;

    public LinkResource(VirtualPath path, KBitmaskInt type, long length, long lastModified) {
        super(path, type, length, lastModified);
    }

    @Override
    public VirtualPath getPath() {
        return (VirtualPath) path;
    }

    @Override
    public boolean isTraversable() {
        // A link is never entered, even when its type has the directory bit.
        return false;
    }
}
