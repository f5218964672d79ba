package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a menu item with a state (check), a plain Swing JCheckBoxMenuItem.
 */
public class InstanceMenuItem extends JCheckBoxMenuItem implements InstanceQuery
{
    {
        setModel(new DefaultButtonModel()); // the state changes only through setState, not by a click
    }

    public InstanceMenuItem()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceMenuItem(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
