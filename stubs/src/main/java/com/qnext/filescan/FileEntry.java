package com.qnext.filescan;

import java.io.File;

/**
 * Stand-in for the host client: one file or folder known to the scanner, with the metadata a
 * caller attached to it.
 */
public class FileEntry
{
    private final File file;
    private long lastModified;
    private Object metaData;

    public FileEntry(File file, Object metaData)
    {
        this.file = file;
        this.metaData = metaData;
        lastModified = file.lastModified();
    }

    public String getName()
    {
        return file.getName();
    }

    public String getPath()
    {
        return file.getPath();
    }

    public String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    public File getFile()
    {
        return file;
    }

    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    public long getLastModified()
    {
        return lastModified;
    }

    void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public Object getMetaData()
    {
        return metaData;
    }

    public void setMetaData(Object metaData)
    {
        this.metaData = metaData;
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
