package com.qnext.common.dialog.util;

import java.awt.datatransfer.*;
import java.io.File;
import java.util.List;

/**
 * Stand-in for the host client: reads the files of a drag.
 */
public class FileTransferHandler
{
    /** The dragged files; null when the drag carries none. */
    public static File[] getFiles(Transferable t)
    {
        try
        {
            return ((List<?>) t.getTransferData(DataFlavor.javaFileListFlavor)).toArray(new File[0]);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
