/*
 * Cell value for the row-number column: it keeps a fixed index and shows it with a trailing
 * period.
 */
package qnext.external.services.games.go.ui.table;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.value.CellValue;
import qnext.external.services.table.renderer.StripedCellRenderer;

public class RowItem implements CellValue {

	public RowItem(int row) {
		_row = row;
	}
	
	/**
	 * Every instance compares as equal to any other value.
	 */
	public int compareValue(CellValue value) {
		return 0;
	}

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}

	public int getRow() {
		return _row;
	}
	
	@Override
	public String toString() {
		// For example, a row of 3 is shown as "3.".
		return "" + _row + ".";
	}
	
	/**
	 * Create a new instance of a rendering object for this column
	 * @return data renderer
	 */
	static public TableCellRenderer newRenderObject() {
		// Each call makes a new renderer, so columns do not share one instance.
		return new StripedCellRenderer();
	}
	
	private int _row;
}
