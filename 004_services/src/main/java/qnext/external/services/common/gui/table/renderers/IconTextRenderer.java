/*
 * Shows an IconTextValue as a label with text and an icon. The icon is looked up by index in the
 * table's model.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.values.IconTextValue;

public class IconTextRenderer extends BaseCellRenderer
{
    public IconTextRenderer()
    {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        Icon icon;
        MultiTypeTableModel model;
        String text;

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The table model must be a MultiTypeTableModel, or this cast throws ClassCastException,
        // even for cells that hold no IconTextValue.
        model = (MultiTypeTableModel)table.getModel();
        if ((value != null) && (value instanceof IconTextValue))
        {
            IconTextValue itv = (IconTextValue)value;

            text = itv.getText();
            if (null != text)
            {
                this.setText(text);
            }
            else
            {
                // A null text is shown as a single space rather than as the value's toString.
                this.setText(" ");
            }

            icon = model.getIcon(itv.getIconIndex());
            if (null != icon)
            {
                // setIcon is called only when the model returns an icon for the index.
                this.setIcon(icon);
            }


        }

        return (this);
    }
}
