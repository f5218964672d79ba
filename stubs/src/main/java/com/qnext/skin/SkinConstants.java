package com.qnext.skin;

import java.awt.Font;

/**
 * Stand-in for the host client: the skin's constants.
 */
public class SkinConstants
{
    public static Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
}
