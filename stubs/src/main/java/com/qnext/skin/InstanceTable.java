package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned table, a plain Swing JTable.
 */
public class InstanceTable extends JTable implements InstanceQuery
{
    public InstanceTable()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceTable(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    /** Ends editing; the table is no longer used. */
    public void close()
    {
        if (isEditing())
            getCellEditor().cancelCellEditing();
    }
}
