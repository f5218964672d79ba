package com.qnext.skin;

import javax.swing.JLabel;

/**
 * Stand-in for the host client: a label's frame component.
 */
public class FrameLabel extends FrameComponent
{
    public void setJustification(int alignment)
    {
        if (component instanceof JLabel)
            ((JLabel) component).setHorizontalAlignment(alignment);
    }
}
