package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a multi-line text widget, a plain Swing JTextArea.
 */
public class InstanceTextEdit extends JTextArea implements InstanceQuery
{
    public InstanceTextEdit()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceTextEdit(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
