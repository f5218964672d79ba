package com.qnext.skin;

import java.awt.*;

/**
 * Stand-in for the host client: a combo box template.
 */
public class ComponentComboBox extends ComponentTemplate
{
    public Insets getDropMargins()
    {
        return new Insets(0, 0, 0, 0);
    }

    public Color getSelectBackground()
    {
        return javax.swing.UIManager.getColor("ComboBox.selectionBackground");
    }

    public Color getSelectForeground()
    {
        return javax.swing.UIManager.getColor("ComboBox.selectionForeground");
    }
}
