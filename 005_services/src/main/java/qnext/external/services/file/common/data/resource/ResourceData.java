package qnext.external.services.file.common.data.resource;

import java.io.File;
import java.io.Serializable;

import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Description of one file-system item as sent over the wire: its name (as a path), its type bits,
 * its length and its modification time.
 */
public class ResourceData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type bits. */
    public static final int TYPE_DIRECTORY = 1;
    /**
     * Bits combine: a link to a folder has type 3, a link to a file type 6.
     */
    public static final int TYPE_LINK = 2;
    public static final int TYPE_FILE = 4;

    protected KPath path;
    protected int type;
    protected long length;
    protected long lastModified;

    public ResourceData(KPath path, KBitmaskInt type, long length, long lastModified) {
        this.path = path;
        // A null type counts as a plain file.
        this.type = (null == type) ? TYPE_FILE : type.getBitmask();
        this.length = length;
        this.lastModified = lastModified;
    }

    public static KBitmaskInt createType(boolean isLink, boolean isDirectory) {
        // Every built type has exactly one of the folder and file bits, plus the link bit when
        // asked.
        int bits = isDirectory ? TYPE_DIRECTORY : TYPE_FILE;
        if (isLink) {
            bits |= TYPE_LINK;
        }
        return new KBitmaskInt(bits);
    }

    public static KBitmaskInt typeOf(File file) {
        // File.isDirectory follows the link, so a link to a folder gets both folder and link bits.
        boolean link = java.nio.file.Files.isSymbolicLink(file.toPath());
        return createType(link, file.isDirectory());
    }

    public static boolean isDirectoryType(KBitmaskInt type) {
        return null != type && type.isBitSet(TYPE_DIRECTORY);
    }

    public static boolean isFileType(KBitmaskInt type) {
        // Links are excluded even when the file bit is set.
        return null != type && type.isBitSet(TYPE_FILE) && false == type.isBitSet(TYPE_LINK);
    }

    public KPath getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isDirectory() {
        return (type & TYPE_DIRECTORY) != 0;
    }

    public boolean isLink() {
        return (type & TYPE_LINK) != 0;
    }

    @Override
    public String toString() {
        return path + "[" + type + "," + length + "]";
    }
}
