package qnext.external.services.file.common.data.resource;

import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A listed item with its name and size, as shown in the remote explorer and the web share.
 */
public class BaseResource extends ResourceData {

    private static final long serialVersionUID = 1L;

    public BaseResource(KPath path, KBitmaskInt type, long length, long lastModified) {
        super(path, type, length, lastModified);
    }

    public String getName() {
        return path.getItemName();
    }

    public long getSize() {
        return length;
    }

    public boolean isFile() {
        // Links never count as files, even when their type also has the file bit.
        return false == isDirectory() && false == isLink();
    }

    /** A folder can be entered (browsed into). */
    public boolean isTraversable() {
        // LinkResource overrides this to false.
        return isDirectory();
    }
}
