package com.qnext.utility;

import java.io.File;

/**
 * Stand-in for the host client: a file to delete when the client exits.
 */
public class TempFile
{
    final File file;

    TempFile(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public String toString()
    {
        return file.getPath();
    }
}
