package com.qnext.skin;

import java.awt.event.*;

/**
 * Stand-in for the host client: listener of a skin window; told when the window hides.
 */
public class SkinFrameAdapter
{
    final ComponentListener hider = new ComponentAdapter()
    {
        @Override
        public void componentHidden(ComponentEvent e)
        {
            if (windowHide())
                windowHidden();
        }
    };

    /** The window is hiding; true lets the hide be reported. */
    public boolean windowHide()
    {
        return true;
    }

    public void windowHidden()
    {
    }
}
