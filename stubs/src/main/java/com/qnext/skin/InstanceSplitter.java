package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a splitter, a plain Swing JSplitPane.
 */
public class InstanceSplitter extends JSplitPane implements InstanceQuery
{
    public InstanceSplitter()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceSplitter(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    /** Before the splitter has a size, the proportion is also kept as its resize weight, so it holds once laid out. */
    @Override
    public void setDividerLocation(double proportionalLocation)
    {
        if (0 == getWidth() && 0 == getHeight())
            setResizeWeight(proportionalLocation);
        super.setDividerLocation(proportionalLocation);
    }

    /** Before the splitter has a size, any location may be set: it is laid out as set once sized. */
    @Override
    public int getMaximumDividerLocation()
    {
        return 0 == getWidth() && 0 == getHeight() ? Integer.MAX_VALUE : super.getMaximumDividerLocation();
    }
}
