package qnext.external.services.cell;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * Editor of list cells: gives the component that edits a cell and starts the edit.
 */
public interface CellRendererFactory extends CellEditor {
	/**
	 * Gives the component that edits the value at the index. isSelected says whether that row is
	 * selected.
	 */
	Component getListComponent(JList list, Object value, boolean isSelected, int index);

	boolean startCellEditing(EventObject event);
}
