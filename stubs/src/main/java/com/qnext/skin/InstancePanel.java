package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned panel, a plain Swing JPanel.
 */
public class InstancePanel extends JPanel implements InstanceQuery
{
    /** Skin panels are transparent: what lies under them (a skin image) shows through. */
    public InstancePanel()
    {
        setOpaque(false);
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstancePanel(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
