package qnext.external.services.file.core.access;

/**
 * Details of one item of the shared tree for the web share: name, size, date, and for a folder
 * how many of its items are folders (traversable) and how many are not.
 */
public class FileResourceItem {

    private final String name;
    private final long size;
    private final long lastModified;
    private final boolean traversable;
    private final int ctravCount;
    private final int cnotravCount;

    /**
     * All six values are fixed here; the getters below only read them, so an item never changes
     * after it is built.
     */
    public FileResourceItem(String name, long size, long lastModified, boolean traversable,
            int ctravCount, int cnotravCount) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.traversable = traversable;
        this.ctravCount = ctravCount;
        this.cnotravCount = cnotravCount;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isTraversable() {
        return traversable;
    }

    public int getCtravCount() {
        return ctravCount;
    }

    public int getCnotravCount() {
        return cnotravCount;
    }
}
