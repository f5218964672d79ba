/*
 * Cell value for the move-description column, holding a fixed string that toString returns as the
 * shown text. setValue ignores its argument and getValue returns null.
 */
package qnext.external.services.games.go.ui.table;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.value.CellValue;
import qnext.external.services.table.renderer.StripedCellRenderer;

public class TextItem implements CellValue {

	public TextItem(String text) {
		_text = text;
	}

	public int compareValue(CellValue value) {
		return 0;
	}

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}

	public String getText() {
		return _text;
	}
	
	@Override
	public String toString() {
		// A null text, as in the sample instance built by ColumnHeaders, makes this return null.
		return _text;
	}
	
	/**
	 * Create a new instance of a rendering object for this column
	 * @return data renderer
	 */
	static public TableCellRenderer newRenderObject() {
		return new StripedCellRenderer();
	}

	private String _text;
}
