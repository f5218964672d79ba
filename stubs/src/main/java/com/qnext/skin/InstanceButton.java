package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned button, a plain Swing JButton.
 */
public class InstanceButton extends JButton implements InstanceQuery
{
    public InstanceButton()
    {
        // drawn by the skin, it takes no keyboard focus: keys go to its window
        setFocusable(false);
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceButton(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        this();
        FrameComponent.bind(this, template, frame);
    }

    /** Makes this the default button of its window. */
    public void setDefault(boolean isDefault)
    {
        JRootPane root = getRootPane();
        if (root != null)
            root.setDefaultButton(isDefault ? this : root.getDefaultButton() == this ? null : root.getDefaultButton());
    }
}
