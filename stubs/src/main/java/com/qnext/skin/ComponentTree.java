package com.qnext.skin;

import javax.swing.*;

/**
 * Stand-in for the host client: a tree template with its expand and collapse icons.
 */
public class ComponentTree extends ComponentTemplate
{
    public ImageIcon getExpand()
    {
        return Skin.findImage("Tree.Expand");
    }

    public ImageIcon getCollapse()
    {
        return Skin.findImage("Tree.Collapse");
    }
}
