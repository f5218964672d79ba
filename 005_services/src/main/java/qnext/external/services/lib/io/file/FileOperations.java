package qnext.external.services.lib.io.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Creates, deletes, moves and lists items of the local disk. The operations return 0 on success,
 * else: -1 failed, -2 access denied, -4 the target exists already, -6 the item (or its parent)
 * does not exist.
 */
public final class FileOperations {

    /** listFiles modes. */
    public static final int LIST_ALL = 1;
    public static final int LIST_FILES = 2;
    public static final int LIST_FOLDERS = 4;

    private FileOperations() {
    }

    /**
     * @param directory  create a folder (else an empty file)
     * @param overwrite  an existing file is replaced by the new empty one
     * @param recursive  missing parent folders are created too
     * @param parentKey  not used for local items
     */
    public static int createSystemItem(SystemPath path, boolean directory, boolean overwrite,
            boolean recursive, KPath parentKey) {
        File file = path.toFile();
        // Checked first, so -4 wins over the parent checks; an existing folder is never replaced.
        if (file.exists() && (directory || false == overwrite)) {
            return -4;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (null != parent && false == parent.exists()) {
            if (false == recursive) {
                return -6;
            }
            // mkdirs also creates every missing ancestor.
            if (false == parent.mkdirs()) {
                return -1;
            }
        }
        // Checked after any parent creation, so a freshly made parent is tested too.
        if (null != parent && false == parent.canWrite()) {
            return -2;
        }
        try {
            if (false == directory && overwrite && file.isFile()) {
                // Opening the stream truncates the existing file to zero bytes.
                new FileOutputStream(file).close();
                return 0;
            }
            boolean created = directory ? file.mkdir() : (file.createNewFile() || overwrite);
            return created ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int deleteSystemItem(SystemPath path) {
        return deleteSystemItem(path, false);
    }

    /**
     * @param recursive the items of a folder are deleted first
     */
    public static int deleteSystemItem(SystemPath path, boolean recursive) {
        File file = path.toFile();
        // A broken symbolic link reports false from exists, so it is tested separately and can
        // still be deleted.
        if (false == file.exists() && false == java.nio.file.Files.isSymbolicLink(file.toPath())) {
            return -6;
        }
        // A linked folder is not entered: the link is deleted, not the items of its target.
        if (recursive && file.isDirectory() && false == java.nio.file.Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (null != children) {
                for (int i = 0; i < children.length; i++) {
                    int result = deleteSystemItem(new SystemPath(children[i]), true);
                    // Stops at the first failing child and returns its code; children already
                    // deleted stay deleted.
                    if (0 != result) {
                        return result;
                    }
                }
            }
        }
        // Without recursive, a non-empty folder fails here and gives -1 or -2.
        if (file.delete()) {
            return 0;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return (null != parent && false == parent.canWrite()) ? -2 : -1;
    }

    public static int moveSystemItem(SystemPath source, SystemPath destination) {
        File from = source.toFile();
        File to = destination.toFile();
        if (false == from.exists()) {
            return -6;
        }
        if (to.exists()) {
            return -4;
        }
        // renameTo can fail across file systems; no copy is tried, so that case also gives -1 or
        // -2.
        if (from.renameTo(to)) {
            return 0;
        }
        File parent = from.getAbsoluteFile().getParentFile();
        return (null != parent && false == parent.canWrite()) ? -2 : -1;
    }

    /**
     * The items of a folder: all of them, the files only or the folders only (see the LIST_
     * modes), or null when the folder cannot be listed.
     */
    public static File[] listFiles(File folder, int mode) {
        File[] all = (null == folder) ? null : folder.listFiles();
        // Null when the folder is null or cannot be listed.
        if (null == all || LIST_ALL == mode) {
            return all;
        }
        List result = new ArrayList(all.length);
        for (int i = 0; i < all.length; i++) {
            // A mode other than the three LIST_ values gives an empty array.
            if ((LIST_FILES == mode && all[i].isFile()) || (LIST_FOLDERS == mode && all[i].isDirectory())) {
                result.add(all[i]);
            }
        }
        return (File[]) result.toArray(new File[result.size()]);
    }
}
