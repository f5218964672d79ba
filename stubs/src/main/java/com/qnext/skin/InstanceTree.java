package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned tree, a plain Swing JTree.
 */
public class InstanceTree extends JTree implements InstanceQuery
{
    public InstanceTree()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceTree(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    public java.awt.Color getSelectionBackground()
    {
        return UIManager.getColor("Tree.selectionBackground");
    }

    public java.awt.Color getSelectionForeground()
    {
        return UIManager.getColor("Tree.selectionForeground");
    }
}
