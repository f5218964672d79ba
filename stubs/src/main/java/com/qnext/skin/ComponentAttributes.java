package com.qnext.skin;

import java.awt.*;
import javax.swing.JComponent;

/**
 * Stand-in for the host client: the font and colours a template gives its components.
 */
public class ComponentAttributes
{
    private final Font font = new Font(Font.DIALOG, Font.PLAIN, 12);

    public Font getFont()
    {
        return font;
    }

    public Color getForeground()
    {
        return Color.BLACK;
    }

    public Color getBackground()
    {
        return Color.WHITE;
    }

    void applyTo(JComponent c)
    {
        c.setFont(font);
    }
}
