package com.qnext.common.dialog.util;

import java.io.File;

/**
 * Stand-in for the host client: file helpers of the file dialogs.
 */
public class FileUtils
{
    /** The files (mode bit 1) and/or directories (mode bit 2) in a directory; null when it cannot be read. */
    public static File[] listFiles(File dir, int mode)
    {
        return dir.listFiles(f -> (f.isDirectory() ? mode & 2 : mode & 1) != 0);
    }
}
