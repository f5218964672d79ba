package com.qnext.skin;

import javax.swing.JPopupMenu;

/**
 * Stand-in for the host client: a skinned popup menu, a plain Swing JPopupMenu.
 */
public class SkinPopupMenu extends JPopupMenu
{
}
