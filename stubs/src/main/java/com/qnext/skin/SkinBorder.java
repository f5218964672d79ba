package com.qnext.skin;

import javax.swing.border.LineBorder;

/**
 * Stand-in for the host client: the Swing border of a skin border description.
 */
public class SkinBorder extends LineBorder
{
    public SkinBorder(FrameBorder border)
    {
        super(java.awt.Color.GRAY);
    }
}
