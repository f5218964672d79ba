package com.qnext.common.dialog.util;

import java.awt.Window;

/**
 * Stand-in for the host client: window helpers.
 */
public class GuiUtils
{
    public static void setAlwaysOnTop(Window window, boolean onTop)
    {
        window.setAlwaysOnTop(onTop);
    }
}
