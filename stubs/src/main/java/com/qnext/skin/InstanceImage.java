package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: an image widget (a label showing an icon), a plain Swing JLabel.
 */
public class InstanceImage extends JLabel implements InstanceQuery
{
    public InstanceImage()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceImage(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    /** An image with skin bounds is stretched over them. */
    @Override
    protected void paintComponent(java.awt.Graphics g)
    {
        if (getComponentBounds().set && getIcon() instanceof ImageIcon)
        {
            ((java.awt.Graphics2D) g).setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(((ImageIcon) getIcon()).getImage(), 0, 0, getWidth(), getHeight(), this);
        }
        else
            super.paintComponent(g);
    }
}
