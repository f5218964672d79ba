package qnext.external.services.common.gui.table.model;

/**
 * Thrown when a cell of a table model is given a value that its column does not hold.
 */
public class TableException extends Exception
{
	public TableException(String expectedClass, int row, int column)
	{
		// Row and column are shown as given, for example "Cell [2, 0] takes String".
		super("Cell [" + row + ", " + column + "] takes " + expectedClass);
	}
}
