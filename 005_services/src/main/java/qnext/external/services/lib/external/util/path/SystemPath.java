package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.nio.file.Files;

import javax.swing.filechooser.FileSystemView;

/**
 * Path of an item on the local file system, with the checks the explorer and the server make
 * on it.
 * <p>
 * Flags (hasFlag): 1 exists, 2 file, 4 writable, 8 new items can be created in it, 16 folder.
 * Attributes (hasAttribute, every bit of the mask): 1 readable, 2 writable, 8 can be renamed or
 * moved, 16 can be deleted. Types (isType/isOfType/isFileOfType): 1 an existing file or folder,
 * 2 a file, 4 a folder. Operations (supportsOperation): 2 read from it, 4 write into it.
 */
public class SystemPath extends KPath {

    private static final long serialVersionUID = 1L;

    public SystemPath(String path) {
        // Uses the platform separator: backslash on Windows, '/' elsewhere.
        super(path, File.separatorChar);
    }

    public SystemPath(File file) {
        this(null == file ? "" : file.getAbsolutePath());
    }

    public SystemPath(SystemPath parent, String name) {
        // A null parent gives the name as given.
        this(join(null == parent ? null : parent.getFullName(), name, File.separatorChar));
    }

    @Override
    protected KPath create(String name) {
        return new SystemPath(name);
    }

    @Override
    public SystemPath getParent() {
        // The cast holds because create returns a SystemPath.
        return (SystemPath) super.getParent();
    }

    @Override
    protected boolean isCaseSensitive() {
        // Names compare without case where the separator is a backslash, and with case where it is
        // '/'.
        return File.separatorChar == '/';
    }

    /** The full name, with or without a trailing separator. */
    public String getFullName(boolean withSeparator) {
        String name = getFullName();
        boolean ends = name.length() > 0 && name.charAt(name.length() - 1) == separator;
        if (withSeparator && false == ends) {
            return name + separator;
        }
        // The trailing separator is kept on "/" and on a drive root such as "C:\": "C:" alone
        // names the drive's current folder, not its root.
        if (false == withSeparator && ends && name.length() > 1
                && false == (name.length() == 3 && name.charAt(1) == ':')) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    /** Appends a (possibly multi-level) relative name to this path. */
    public void addChild(String name) {
        if (null != name) {
            // Both '/' and backslash become the platform separator, so "a/b\c" adds three levels.
            fullName = join(fullName, name.replace('/', separator).replace('\\', separator), separator);
        }
    }

    /** The part of this path below the given parent, as a relative path. */
    public KPath getReminder(SystemPath parent) {
        // Leading names are skipped by count only, not compared, so the caller must pass a real
        // ancestor: "/home/u/docs/a.txt" under "/home/u" gives "docs/a.txt". A null parent gives
        // all names without the prefix.
        String[] own = getNames();
        int skip = (null == parent) ? 0 : parent.getNames().length;
        StringBuffer buf = new StringBuffer();
        for (int i = skip; i < own.length; i++) {
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(own[i]);
        }
        // The result is a plain KPath that keeps the platform separator.
        return new KPath(buf.toString(), separator);
    }

    public static boolean equalIgnoreSeparator(String first, String second) {
        if (null == first || null == second) {
            return first == second;
        }
        return new SystemPath(first).equalIgnoreSeparator(new SystemPath(second));
    }

    public File toFile() {
        // Built without the trailing separator, except for a root.
        return new File(getFullName(false));
    }

    public File getFile() {
        return toFile();
    }

    public File getNativeFile() {
        return toFile();
    }

    public String getAbsolutePath() {
        return toFile().getAbsolutePath();
    }

    public static File toFile(String path, boolean absolute) {
        File file = new File(path);
        return absolute ? file.getAbsoluteFile() : file;
    }

    public static String toPathString(File file, boolean withSeparator) {
        return new SystemPath(file).getFullName(withSeparator);
    }

    public boolean exists() {
        return toFile().exists();
    }

    public boolean isFile() {
        return toFile().isFile();
    }

    public boolean isDirectory() {
        return toFile().isDirectory();
    }

    public boolean canRead() {
        return toFile().canRead();
    }

    public boolean canWrite() {
        return toFile().canWrite();
    }

    /** New items can be created in a writable folder. */
    public boolean canCreate() {
        // Same test as flag 8 and operation 4.
        File file = toFile();
        return file.isDirectory() && file.canWrite();
    }

    public boolean isAccessible() {
        return canRead();
    }

    public boolean isValid() {
        return false == isEmpty();
    }

    /** A folder or file of the local disk that is not a root: it can be renamed. */
    public boolean isEditable() {
        return exists() && false == isRoot();
    }

    public boolean isRoot() {
        return isRoot(toFile());
    }

    public boolean isDrive() {
        return isRoot();
    }

    public boolean isRemote() {
        return false;
    }

    public boolean isFileSystem() {
        return FileSystemView.getFileSystemView().isFileSystem(toFile());
    }

    public boolean isComputerShortcut() {
        return false;
    }

    public String getDescription() {
        return FileSystemView.getFileSystemView().getSystemTypeDescription(toFile());
    }

    public String getDisplayItemName() {
        // Roots have no names, so "/" is shown as "/".
        String name = getItemName();
        return name.length() == 0 ? getFullName() : name;
    }

    public String getDisplayFullName() {
        return getFullName();
    }

    /**
     * True only when every bit of flag is set: 20 holds for a writable folder; 0 is always true.
     */
    public boolean hasFlag(int flag) {
        File file = toFile();
        int flags = 0;
        if (file.exists()) {
            flags |= 1;
            // An item that is neither folder nor file gets no type bit.
            flags |= file.isDirectory() ? 16 : (file.isFile() ? 2 : 0);
            if (file.canWrite()) {
                flags |= 4;
                if (file.isDirectory()) {
                    // 8 needs both 4 and a folder, so it implies 16.
                    flags |= 8;
                }
            }
        }
        return (flags & flag) == flag;
    }

    public boolean hasAttribute(int mask) {
        File file = toFile();
        int attributes = 0;
        if (file.exists()) {
            if (file.canRead()) {
                attributes |= 1;
            }
            if (file.canWrite()) {
                attributes |= 2;
            }
            File parent = file.getParentFile();
            // 8 and 16 are set together: both need a writable parent, and a root has no parent.
            if (false == isRoot(file) && null != parent && parent.canWrite()) {
                attributes |= 8 | 16;
            }
        }
        // Every bit of mask must be set; 0 is always true.
        return (attributes & mask) == mask;
    }

    public boolean isType(int type) {
        return isFileOfType(toFile(), type);
    }

    public boolean isOfType(int type) {
        return isType(type);
    }

    public static boolean isFileOfType(File file, int type) {
        if (null == file || false == file.exists()) {
            return false;
        }
        switch (type) {
            case 2:
                return file.isFile();
            case 4:
                return file.isDirectory();
            // Any type other than 2 and 4, 1 included, needs existence only.
            default:
                return true;
        }
    }

    public boolean supportsOperation(int operation) {
        File file = toFile();
        switch (operation) {
            case 2:
                return file.exists() && file.canRead();
            case 4:
                return file.isDirectory() && file.canWrite();
            default:
                // Any other operation needs existence only.
                return file.exists();
        }
    }

    public static boolean isAvailable(File file) {
        return null != file && file.exists();
    }

    public static boolean isRoot(File file) {
        // A relative path is resolved against the working folder first; "/" and "C:\" are roots.
        return null != file && null == file.getAbsoluteFile().getParentFile();
    }

    public static boolean isSymlink(File file) {
        // Checks the link itself without following it, so a broken link still counts.
        return null != file && Files.isSymbolicLink(file.toPath());
    }

    /** A readable folder that is not a file-system root can be shared. */
    public static boolean isShareable(File file) {
        // isDirectory follows links, so a link to a readable folder counts as shareable.
        return null != file && file.isDirectory() && file.canRead() && false == isRoot(file);
    }
}
