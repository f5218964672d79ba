package com.qnext.common.dialog.util;

import java.io.File;

/**
 * Stand-in for the host client: path helpers of the file dialogs.
 */
public class PathUtils
{
    /** The user's home directory. */
    public static File getDefaultDirectory()
    {
        return new File(System.getProperty("user.home"));
    }
}
