package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned radiobutton, a plain Swing JRadioButton.
 */
public class InstanceRadioButton extends JRadioButton implements InstanceQuery
{
    public InstanceRadioButton()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceRadioButton(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
