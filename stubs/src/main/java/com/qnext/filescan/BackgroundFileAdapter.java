package com.qnext.filescan;

/**
 * Stand-in for the host client: a listener of the background scanner that ignores every event.
 */
public class BackgroundFileAdapter implements BackgroundFileListener
{
    public void fileAdded(FileEntry entry)
    {
    }

    public void fileChanged(FileEntry entry)
    {
    }

    public void fileRemoved(FileEntry entry)
    {
    }

    public void scanStarting()
    {
    }

    public void scanEnding()
    {
    }

    public void scanReset()
    {
    }

    public void fileSetStarting(String directory)
    {
    }

    public void fileSetEnding(String directory)
    {
    }
}
