package com.qnext.skin;

import java.awt.Insets;

/**
 * Stand-in for the host client: a list's frame component.
 */
public class FrameList extends FrameComponent
{
    public Insets getBorderInsets(Skin skin, ComponentList template)
    {
        return new Insets(0, 0, 0, 0);
    }
}
