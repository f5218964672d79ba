package qnext.external.services.common.gui.table.model;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;

/**
 * Table model of rows known by id, bound to the one table that shows it.
 */
public abstract class CellTableModel extends MultiTypeTableModel
{
	/**
	 * Table showing the model, whose selection selectRow sets.
	 */
	private JTable table;

	/**
	 * Shows the model in the table, each column with the renderer of its value class.
	 */
	public void attachTable(JTable table)
	{
		this.table = table;
		installRenderers(table);
	}

	public void selectRow(int index)
	{
		// Does nothing until a table is attached. The index must be a valid row, or JTable throws
		// IllegalArgumentException.
		if (null != table)
		{
			table.setRowSelectionInterval(index, index);
		}
	}

	/**
	 * Puts the listeners in place of those the model has.
	 */
	public void setModelListeners(Vector listeners)
	{
		// The listeners are taken as an array copy, so removing them one by one does not upset the
		// loop. Each new element must be a TableModelListener.
		TableModelListener[] old = getTableModelListeners();
		for (int i = 0; i < old.length; i++)
		{
			removeTableModelListener(old[i]);
		}
		for (int i = 0; i < listeners.size(); i++)
		{
			addTableModelListener((TableModelListener) listeners.get(i));
		}
	}
}
