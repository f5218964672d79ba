package qnext.external.services.cell;

import javax.swing.ListModel;

/**
 * List model whose cells may be edited in place.
 */
public interface EditableListModel extends ListModel {
	/**
	 * Whether the cell at the index may be edited in place.
	 */
	boolean isCellEditable(int index);

	/**
	 * Takes the edited value of the cell at the index.
	 */
	void setItem(Object value, int index);
}
