/*
 * Table model for the move history, with its columns taken from ColumnHeaders.getSpecs.
 */
package qnext.external.services.games.go.ui.table;

import qnext.external.services.table.model.ColumnDescriptor;
import qnext.external.services.table.model.ColumnTypeException;
import qnext.external.services.table.model.MultiTypeTableModel;

class MoveTableModel extends MultiTypeTableModel {

	public MoveTableModel() {

		ColumnDescriptor[] specs = ColumnHeaders.getSpecs();

		for(int i = 0; i < specs.length; i++) {
			columns.add(specs[i]);
		}
	}
	
	public void appendRow(String s) throws ColumnTypeException {
	    
	    // The row number is one past the current count, so the first appended move shows as 1.
	    addRow(new ColumnHeaders(new RowItem(getRowCount() + 1), new TextItem(s), null));
	}
}
