package com.qnext.common.dialog.util;

import java.awt.datatransfer.*;

/**
 * Stand-in for the host client: tells whether a drag carries files.
 */
public class DnDTransferableListFile
{
    public static boolean isFileFlavor(DataFlavor flavor)
    {
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }

    public static boolean isFileFlavorSupported(Transferable t)
    {
        return t != null && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }
}
