package qnext.external.services.file.common.data.permission;

import java.io.Serializable;

/**
 * What a contact may do in a shared folder: list it, download from it, upload new items into it
 * and overwrite (change, rename, delete) existing items. Immutable.
 */
public class KFSPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each preset allows listing plus exactly one other right.
     */
    public static final KFSPermission DOWNLOAD = new KFSPermission(true, true, false, false);
    public static final KFSPermission UPLOAD = new KFSPermission(true, false, true, false);
    public static final KFSPermission OVERWRITE = new KFSPermission(true, false, false, true);

    private final boolean list;
    private final boolean download;
    private final boolean upload;
    private final boolean overwrite;

    public KFSPermission(boolean list, boolean download, boolean upload, boolean overwrite) {
        this.list = list;
        this.download = download;
        this.upload = upload;
        this.overwrite = overwrite;
    }

    public boolean canList() {
        return list;
    }

    public boolean canDownload() {
        return download;
    }

    public boolean canUpload() {
        return upload;
    }

    public boolean canOverwrite() {
        return overwrite;
    }

    /**
     * The with methods return a new object; this one never changes.
     */
    public KFSPermission withDownload(boolean value) {
        return new KFSPermission(list, value, upload, overwrite);
    }

    public KFSPermission withUpload(boolean value) {
        return new KFSPermission(list, download, value, overwrite);
    }

    public KFSPermission withOverwrite(boolean value) {
        return new KFSPermission(list, download, upload, value);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) is false.
        if (false == obj instanceof KFSPermission) {
            return false;
        }
        KFSPermission other = (KFSPermission) obj;
        return list == other.list && download == other.download && upload == other.upload
                && overwrite == other.overwrite;
    }

    @Override
    public int hashCode() {
        // Each right is one bit (list 1, download 2, upload 4, overwrite 8), so all 16
        // combinations hash apart, consistent with equals. DOWNLOAD hashes to 3.
        return (list ? 1 : 0) | (download ? 2 : 0) | (upload ? 4 : 0) | (overwrite ? 8 : 0);
    }

    @Override
    public String toString() {
        // Four letters in a fixed order; for example, UPLOAD prints "l-u-".
        return (list ? "l" : "-") + (download ? "d" : "-") + (upload ? "u" : "-") + (overwrite ? "o" : "-");
    }
}
