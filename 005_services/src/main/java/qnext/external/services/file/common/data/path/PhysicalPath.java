package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Where a shared folder lies relative to the shared folder that holds it on disk (the folder's
 * own name when no other shared folder holds it).
 */
public class PhysicalPath extends KPath {

    private static final long serialVersionUID = 1L;

    public PhysicalPath(String name) {
        super(name);
    }

    public PhysicalPath(PhysicalPath parent, KPath remaining) {
        // The remaining part uses the platform separator (e.g. '\' on Windows); it is rewritten to
        // SEPARATOR before joining.
        super(parent, remaining.getFullName().replace(java.io.File.separatorChar, SEPARATOR));
    }
}
