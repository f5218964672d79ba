package com.qnext.common.dialog.util;

import java.io.File;

/**
 * Stand-in for the host client: file helpers of the file dialogs.
 */
public class FileUtils
{
    /** The files in a directory (level 1), with its sub-directories too from level 2 on; null when it cannot be read. */
    public static File[] listFiles(File dir, int mode)
    {
        return dir.listFiles(f -> f.isDirectory() ? mode >= 2 : true);
    }
}
