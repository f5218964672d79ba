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

    /** Selects the skin item of the value; nothing changes when no item has it. */
    public void setFrameItemSelected(int value)
    {
        for (int i = 0; i < getItemCount(); i++)
            if (getItemAt(i) instanceof FrameItem && ((FrameItem) getItemAt(i)).getValue() == value)
                setSelectedIndex(i);
    }
}
