/*
 * Renders IconTextValue cells after the shared styling: it shows the value's text, or one space
 * when the text is null, and looks up the icon in the table model by the value's index.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.model.CellTableModel;
import qnext.external.services.common.gui.table.values.IconTextValue;

public class IconTextRenderer extends StyledCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

		// The cast runs for every cell, so the table's model must be a CellTableModel even for
		// cells that hold other values.
		CellTableModel cellTableModel = (CellTableModel) table.getModel();
		
		if (null != object && object instanceof IconTextValue)
		{
			IconTextValue iconTextValue = (IconTextValue)object;
			{
				String text = iconTextValue.getText();
				if (null != text)
				{
					setText(text);
				}
				else
				{
					setText(" ");
				}
			}
			{
				Icon icon = null;
				// The value carries only an index; the icon itself comes from the model, and a
				// null result leaves setIcon uncalled.
				icon = cellTableModel.getIcon(iconTextValue.getIndex());
				if (null != icon)
				{
					setIcon(icon);
				}
			}
			
		}
		return this;
	}

}
