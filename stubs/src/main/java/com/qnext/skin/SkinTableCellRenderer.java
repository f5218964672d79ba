package com.qnext.skin;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Stand-in for the host client: the skin's table cell renderer (the default one in the template's font).
 */
public class SkinTableCellRenderer extends DefaultTableCellRenderer
{
    public SkinTableCellRenderer(Skin skin, ComponentTable template)
    {
        setFont(template == null ? SkinConstants.font : template.getAttributes().getFont());
    }
}
