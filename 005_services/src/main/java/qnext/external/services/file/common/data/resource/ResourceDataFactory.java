package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Builds resource data from explorer items.
 */
public final class ResourceDataFactory {

    private ResourceDataFactory() {
    }

    public static ResourceData create(KPath path, KBitmaskInt type, long length, long lastModified) {
        return new BaseResource(path, type, length, lastModified);
    }

    /** A listing holding the resource data of each item. */
    public static ResourceData createFromFiles(Vector items) {
        // Items must be PersistentFile, or the cast throws. The listing carries VIRTUAL_ROOT as
        // its path.
        KFSListResource list = new KFSListResource(VirtualPath.VIRTUAL_ROOT);
        for (int i = 0; i < items.size(); i++) {
            ResourceData data = ((PersistentFile) items.get(i)).getResourceData();
            // The type is rebuilt from the link and folder bits only.
            list.put(new FileResource(data.getPath(), ResourceData.createType(data.isLink(), data.isDirectory()),
                    data.getLength(), data.getLastModified()));
        }
        return list;
    }

    /** One folder resource whose length is the total length of the items. */
    public static ResourceData createSummary(Vector items) {
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            // A plain sum: items of 100 and 250 bytes give 350.
            total += ((PersistentFile) items.get(i)).getResourceData().getLength();
        }
        return new BaseResource(VirtualPath.VIRTUAL_ROOT, ResourceData.createType(false, true), total, 0);
    }
}
