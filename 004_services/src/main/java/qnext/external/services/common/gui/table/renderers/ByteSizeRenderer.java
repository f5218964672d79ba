/*
 * Shows a ByteSizeValue as a human-readable size, on top of the shared styling and alignment from
 * BaseCellRenderer.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.values.ByteSizeValue;

public class ByteSizeRenderer extends BaseCellRenderer
{
    public ByteSizeRenderer()
    {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value != null)
        {
            if (value instanceof ByteSizeValue)
            {
                // The text comes from ByteSizeValue.toString, which is blank for -1 and otherwise
                // a figure with a B, KB or MB suffix.
                this.setText(((ByteSizeValue)value).toString());
            }
        }
        return (this);
    }
}
