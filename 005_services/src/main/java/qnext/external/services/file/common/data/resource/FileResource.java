package qnext.external.services.file.common.data.resource;

import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A plain file or folder below a shared folder.
 */
public class FileResource extends KFSResource {

    private static final long serialVersionUID = 1L;

    public FileResource(KPath path, KBitmaskInt type, long length, long lastModified) {
        // Carries no permission of its own, so access follows its shared folder.
        super(path, type, length, lastModified);
    }
}
