package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned togglebutton, a plain Swing JToggleButton.
 */
public class InstanceToggleIcon extends JToggleButton implements InstanceQuery
{
    public InstanceToggleIcon()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceToggleIcon(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
