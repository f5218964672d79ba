package com.qnext.skin;

import java.awt.*;

/**
 * Stand-in for the host client: the host's desktop facts.
 */
public class ApplicationBridge
{
    /** Sets the rectangle to the screen area a window may maximize to. */
    public void getMaximizeRect(Rectangle r)
    {
        r.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }
}
