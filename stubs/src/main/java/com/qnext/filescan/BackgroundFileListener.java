package com.qnext.filescan;

/**
 * Stand-in for the host client: told what the background scanner finds.
 */
public interface BackgroundFileListener
{
    void fileAdded(FileEntry entry);

    void fileChanged(FileEntry entry);

    void fileRemoved(FileEntry entry);

    void scanStarting();

    void scanEnding();

    void scanReset();

    void fileSetStarting(String directory);

    void fileSetEnding(String directory);
}
