package qnext.external.services.file.common.data.resource;

import java.io.File;

import qnext.external.services.file.common.data.path.PhysicalPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Builds the resources that describe files, folders and shared folders.
 */
public final class ResourceFactory {

    private ResourceFactory() {
    }

    /** Describes an existing file or folder by its name. */
    public static KFSResource create(File file) {
        boolean directory = file.isDirectory();
        // Only the file's own name is kept, not its folder. Folders get length 0.
        return new FileResource(new KPath(file.getName()), ResourceData.typeOf(file),
                directory ? 0 : file.length(), file.lastModified());
    }

    public static KFSResource fromFile(File file) {
        return create(file);
    }

    /** Describes a file of which only the given part (0..1) has arrived so far. */
    public static KFSResource fromFileWithRatio(File file, double ratio) {
        KFSResource resource = create(file);
        if (ratio > 0 && ratio < 1) {
            // Scales the arrived length up to the expected full length: 250 bytes at ratio 0.25
            // gives 1000. Ratios of 0, 1 or outside that range leave the length as is, which also
            // avoids dividing by zero.
            resource.length = (long) (resource.length / ratio);
        }
        return resource;
    }

    /** A folder resource for a path whose details are unknown. */
    public static KFSResource fromPath(KPath path) {
        // Only the last name of the path is kept.
        return new FileResource(new KPath(path.getItemName()), ResourceData.createType(false, true), 0, 0);
    }

    /** The root of the shared tree: it may be listed and nothing else. */
    public static KFSResource createRoot() {
        return new VirtualResource(VirtualPath.ROOT, ResourceData.createType(false, true), 0, 0,
                new KFSPermission(true, false, false, false), new KBitmaskInt());
    }

    public static KFSResource createEmptyList() {
        // The empty listing has a null path.
        return new KFSListResource(null);
    }

    /** A shared folder as listed under the root. */
    public static KFSResource createVirtual(String name, KFSPermission permission, PhysicalPath physical,
            String systemName, KBitmaskInt flags, File file) {
        boolean directory = file.isDirectory();
        // A file that is not a folder is described by its length and time. The file must not be
        // null.
        return new VirtualResource(new KPath(name), ResourceData.createType(false, directory),
                directory ? 0 : file.length(), file.lastModified(), permission, flags);
    }
}
