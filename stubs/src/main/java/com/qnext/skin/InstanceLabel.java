package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned label, a plain Swing JLabel.
 */
public class InstanceLabel extends JLabel implements InstanceQuery
{
    public InstanceLabel()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceLabel(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    /** The host's label holds no null text: null is shown and read back as empty. */
    @Override
    public void setText(String text)
    {
        super.setText(null == text ? "" : text);
    }
}
