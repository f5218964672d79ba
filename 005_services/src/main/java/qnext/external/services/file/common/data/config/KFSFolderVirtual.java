package qnext.external.services.file.common.data.config;

import java.io.File;

import qnext.external.services.file.common.data.path.PhysicalPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * One shared folder: the name contacts see (its virtual path), the local folder it stands for
 * and the permission contacts have in it.
 */
public class KFSFolderVirtual {

    /**
     * pathPhysical and pathParentSystem start null; only their setters fill them.
     */
    private VirtualPath pathVirtual;
    private SystemPath pathSystem;
    private KFSPermission permission;
    private PhysicalPath pathPhysical;
    private SystemPath pathParentSystem;

    public KFSFolderVirtual(VirtualPath pathVirtual, SystemPath pathSystem, KFSPermission permission) {
        this.pathVirtual = pathVirtual;
        this.pathSystem = pathSystem;
        this.permission = permission;
    }

    /**
     * Whether the values make a shared folder: a valid name, an existing local item, and the
     * right to list it.
     */
    public static boolean canBeValid(String nameVirtual, String pathSystem, boolean list,
            boolean download, boolean upload, boolean overwrite) {
        // Without the list right the folder is never valid. Download, upload and overwrite are
        // accepted but not looked at.
        if (null == nameVirtual || null == pathSystem || false == list) {
            return false;
        }
        // Only one leading slash is dropped: "/docs" checks "docs", but "//docs" checks "/docs".
        String name = nameVirtual.startsWith("/") ? nameVirtual.substring(1) : nameVirtual;
        // Checks the disk at call time, so the answer can change once the item moves. A plain file
        // also passes, since exists is true for files.
        return VirtualPath.isValidName(name) && new File(pathSystem).exists();
    }

    /** A folder shared under its own name, which contacts may list and download from. */
    public static KFSFolderVirtual fromFile(File file) {
        // The virtual name comes from the file's own name, with index -1.
        return new KFSFolderVirtual(new VirtualPath(VirtualPath.indexedName(file.getName(), -1)),
                new SystemPath(file), new KFSPermission(true, true, false, false));
    }

    public VirtualPath getPathVirtual() {
        return pathVirtual;
    }

    public void setPathVirtual(VirtualPath pathVirtual) {
        this.pathVirtual = pathVirtual;
    }

    public SystemPath getPathSystem() {
        return pathSystem;
    }

    public KFSPermission getPermission() {
        return permission;
    }

    public void setPermission(KFSPermission permission) {
        this.permission = permission;
    }

    public PhysicalPath getPathPhysical() {
        return pathPhysical;
    }

    public void setPathPhysical(PhysicalPath pathPhysical) {
        this.pathPhysical = pathPhysical;
    }

    public SystemPath getPathParentSystem() {
        return pathParentSystem;
    }

    public void setPathParentSystem(SystemPath pathParentSystem) {
        this.pathParentSystem = pathParentSystem;
    }

    @Override
    public String toString() {
        // Prints as "virtual -> system [permission]".
        return pathVirtual + " -> " + pathSystem + " [" + permission + "]";
    }
}
