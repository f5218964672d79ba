package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned checkbox, a plain Swing JCheckBox.
 */
public class InstanceCheckBox extends JCheckBox implements InstanceQuery
{
    public InstanceCheckBox()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceCheckBox(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
