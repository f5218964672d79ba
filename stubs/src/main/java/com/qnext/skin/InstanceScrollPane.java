package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned scrollpane, a plain Swing JScrollPane.
 */
public class InstanceScrollPane extends JScrollPane implements InstanceQuery
{
    /** A table put in the pane shows its header at once, as in the skin. */
    public InstanceScrollPane()
    {
        getViewport().addContainerListener(new java.awt.event.ContainerAdapter()
        {
            @Override
            public void componentAdded(java.awt.event.ContainerEvent e)
            {
                if (e.getChild() instanceof JTable)
                    setColumnHeaderView(((JTable) e.getChild()).getTableHeader());
            }
        });
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceScrollPane(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }
}
