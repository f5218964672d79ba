package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned combobox, a plain Swing JComboBox.
 */
public class InstanceComboBox extends JComboBox<Object> implements InstanceQuery
{
    public InstanceComboBox()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceComboBox(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    public void setFrameItemSelected(int index)
    {
        setSelectedIndex(index);
    }
}
