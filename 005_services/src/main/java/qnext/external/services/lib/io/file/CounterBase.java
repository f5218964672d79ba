package qnext.external.services.lib.io.file;

/**
 * Counts folders, files and other items and the bytes of the files.
 */
public abstract class CounterBase {

    protected long directoryCount;
    protected long fileCount;
    protected long otherCount;
    protected long totalSize;

    public abstract void count(Object data, int max);

    public long getFolderCount() {
        return directoryCount;
    }

    public long getFileCount() {
        return fileCount;
    }

    /**
     * Bytes of the files only.
     */
    public long getByteCount() {
        return totalSize;
    }

    /**
     * Folders, files and other items together; otherCount has no getter of its own.
     */
    public long getCount() {
        return directoryCount + fileCount + otherCount;
    }
}
