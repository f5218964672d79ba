package com.qnext.filescan;

/**
 * Stand-in for the host client: visitor of the scanner's entries.
 */
public interface FileCollectionIterate
{
    /** Visits one entry; false stops the walk. */
    boolean process(FileEntry entry);

    /** True stops the walk. */
    boolean pollCancelled();

    int getFileCount();
}
