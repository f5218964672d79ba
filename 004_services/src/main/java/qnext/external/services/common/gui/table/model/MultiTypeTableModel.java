package qnext.external.services.common.gui.table.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.values.SortableValue;
import qnext.external.services.common.gui.table.sort.SortComparator;
import qnext.external.services.common.gui.table.sorting.SortableModel;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

/**
 * Table model that holds rows as TableRow objects, each with a unique id. rows is the order on
 * display and originalRows is the insertion order. Both lists hold the same TableRow instances, so
 * an edit to a row shows in both.
 */
public class MultiTypeTableModel extends AbstractTableModel
		implements Destroyable, SortableModel, qnext.external.services.common.gui.table.sort.SortableModel
{
	protected Vector columns;
	protected Vector rows;
	protected Vector icons;
	
	protected Vector originalRows;
	protected SortComparator comparator;

	protected boolean sortAscending = false;
	private boolean sorted = false;
	private int sortColumn = -1;
	/**
	 * Static, so row ids are unique across every instance of this model in the JVM, not just one
	 * table.
	 */
	private static long nextRowId = 0;	
	
	
	/**
	 * This constructor receives and initializes the columns of the table.
	 */
	public MultiTypeTableModel(Vector columnDefs, Vector iconList)
	{
		if (null != columnDefs)
		{
			columns = new Vector(columnDefs);
		}
		else
			columns = new Vector();

		if (null != iconList)
		{
			icons = new Vector(iconList);
		}
		else
			icons = new Vector();
		
		// initialize class members: rows and columns information
		rows = new Vector();
		originalRows = new Vector();
	}


	/**
	 * This constructor receives and initializes the columns of the table.
	 */
	public MultiTypeTableModel(Vector columnDefs)
	{
		this(columnDefs, null);
	}
	
	protected MultiTypeTableModel()
	{
		this(null, null);
	}

	/**
	 * Looks for a static no-argument newRenderObject() on each column's value class. Where one
	 * exists, its result becomes the table's default renderer for that class. Since the renderer
	 * is keyed by class, two columns of the same class share one renderer.
	 */
	public void installRenderers (JTable table)
	{
		for (int i=0; i<columns.size(); ++i)
		{
			ColumnDefinition columnDef = (ColumnDefinition)columns.get(i);
			try
			{
				// find out if the columnDef has a special renderer
				// if there is then set it as default cell renderer for this column
				Method newRendererMethod = columnDef.getValueClass().getMethod ("newRenderObject", (Class[])null);
				if (newRendererMethod != null)
				{
					// The method is invoked with a null target, so it must be static.
					TableCellRenderer tr = (TableCellRenderer)newRendererMethod.invoke((Object)null, (Object[])null);
					table.setDefaultRenderer (columnDef.getValueClass(), tr);
				}
			}
			catch (NoSuchMethodException e)
			{
				Debug.printMessage ("NoSuchMethodException in MultiTypeTableModel", Debug.ErrorLevel.INFO, false);
			}
			catch (SecurityException e2)
			{
				Debug.printMessage ("SecurityException in MultiTypeTableModel", Debug.ErrorLevel.INFO, false);
			}
			catch (IllegalAccessException e3)
			{
				Debug.printMessage ("IllegalAccessException in MultiTypeTableModel", Debug.ErrorLevel.INFO, false);
			}
			catch (InvocationTargetException e4)
			{
				Debug.printMessage ("InvocationTargetException in MultiTypeTableModel", Debug.ErrorLevel.INFO, false);
				e4.printStackTrace();
			}
		}
	}
	
	public void uninstallRenderers (JTable table)
	{
		for (int i=0; i<columns.size(); ++i)
		{
			ColumnDefinition columnDef = (ColumnDefinition)columns.get(i);
			if (null != columnDef)
			{
				// clear the renderer registered for this column's class
				TableCellRenderer tcr = table.getDefaultRenderer (columnDef.getValueClass());
				// The renderer that was read is only discarded. Removal happens through the
				// setDefaultRenderer call with null.
				tcr = null;
				// set the default renderer to null
				table.setDefaultRenderer (columnDef.getValueClass(), (TableCellRenderer)null);
			}
		}
	}  
	
	public void setIcons (Vector iconList)
	{
		icons.removeAllElements();
		// Replaces the contents in place, so any holder of the icons vector sees the change. A
		// null list throws here after the old icons have already been cleared.
		icons.addAll(iconList);
	}
	
	public Icon getIcon (int iconIndex)
	{
		return (Icon)icons.get(iconIndex);
	}
	
	/**
	 * Out-of-range rows and short rows are skipped without error. A value whose type does not
	 * match the column throws, and null counts as a mismatch. The column index itself is not
	 * range-checked and throws first.
	 */
	public void setCellValue(Object cellValue, int row, int column) throws TableException
	{
		ColumnDefinition columnDef = (ColumnDefinition)columns.get(column);
		if (row < 0 || row >= getRowCount())
			return;
		TableRow tableRow = (TableRow)rows.get(row);
		if (tableRow == null || tableRow.size() <= column)
			return;
		if (!columnDef.getValueClass().isInstance(cellValue))
			throw new TableException(columnDef.getValueClass().getName(), row, column);
		
		tableRow.setValue(column, cellValue);
	}
	

	/**
	 * Returns the value of the cell in the given row and column. If there is no such table entry, returns null
	 */
	public Object getCellValue(int row, int column)
	{
		Object cellValue = null;
		if (row < 0 || row >= getRowCount())
			return null;
		TableRow tableRow = (TableRow)rows.get(row);
		if (tableRow == null || tableRow.size() <= column)
			return null;

		return cellValue = tableRow.getValue(column);
	}

	/**
	 * Sets the values of the cells in the specified row. Throws a table exception if a value
	 * does not fit the type of its column.
	 */
	public void updateRow(TableRow tableRow, int row) throws TableException
	{
		// Update row
		for (int i = 0; i < getColumnCount(); i++)
		{
			// Every column value must be present in the given row; a short row throws from
			// Vector.get.
			Object o = tableRow.getValue(i);
			setCellValue(o, row, i);
		}
		fireTableRowsUpdated (row, row);
	}
	
	/**
	 * Returns a copy of the TableRow object holding the values for the given row.
	 * If no such row exists, or if the table is empty, this method returns null.
	 */
	public TableRow getRowCopy(int row)
	{
		// check if such row exists
		if (row < 0 || row >= getRowCount())
			return null;
		
		// get the rowRecord and copy the values to a new TableRow object
		TableRow rowRecord = new TableRow(null);
		for (int i = 0; i < getColumnCount(); i++)
		{
			Object o = getCellValue(row, i);
			rowRecord.addValue(o);
		}

		return rowRecord;
	}

	/*
	 * Replaces a row with another, giving the replacement a new row id.
	 * Returns the id of the new row, or -1 if the row index is invalid.
	 */
	public long replaceRow(TableRow newRow, int row)
	{
		// check if row is valid
		if (row < 0 || row >= getRowCount())
		{
			return -1;
		}
		
		// create a new row id for the replacement row
		long rowId = nextRowId();
		
		// put new row in place of the old one with new id
		setRowWithId(rowId, newRow, row);
		return rowId;
	}

	/*
	 * Replaces the row at the given index with the given row, which receives the given id.
	 * Fires a rows updated event.
	 */
	public void setRowWithId (long rowId, TableRow tr, int row)
	{
		// check if row is valid
		if (row < 0 || row >= getRowCount())
		{
    		Debug.printMessage ("Try to set invalid row: " + row, Debug.ErrorLevel.INFO, true);
			return;
		}

		tr.setId (rowId);

		// set the row in the original data
		TableRow oldTr = (TableRow)originalRows.get(row);
		originalRows.set(row, tr);
		
		// find the needed row entry index in rows 
		int rowsIndex = row; // try this first as an optimization - probably will be ok
		for (int i=0;i < rows.size();++i)
		{
			if (rows.elementAt(i) == oldTr)
			{
				rowsIndex = i;
				break;
			}
		}
		
		// put new row in place of the old one 
		rows.set(rowsIndex, tr);
		
		// if table is sorted, then re-sort with new data
		if ((null != comparator) && (true == sorted))
			resortIfSorted();
		
		fireTableRowsUpdated (row, row);
	}

	/**
	 * Returns a reference to the TableRow object holding the values for the given row.
	 * If no such row exists or if the table is empty, this method returns null.
	 */
	public TableRow getRowRecord(int row)
	{
		// check if such row exists
		if (row < 0 || row >= getRowCount())
			return null;

		return (TableRow) rows.get(row);
	}
	
	/**
	 * Returns a reference to the TableRow object holding the values for the given row ID.
	 * If no such row exists or if the table is empty, this method returns null.  The row ID
	 * is unique, so it is unambigous with what object to return.
	 */
	public TableRow findRowById (long rowId)
	{		
		TableRow tblRow = null;
		for (int i=0; i<rows.size(); ++i)
		{
			tblRow = (TableRow)rows.get(i);
			if (tblRow != null)
				if (tblRow.getId() == rowId)
					return tblRow;
		}
		// we found nothing - return null
		return null;
	}
	

	/**
	 * This is a convenience method.  Returns the id of the row at the given index.
	 */
	public synchronized long getRowId (int row)
	{
		TableRow tblRow = getRowRecord (row);
		if (tblRow != null)
			return tblRow.getId();
		return -1;
	}
	
	/*
	 * A convenience method. Returns the index of the row with the given ID.
	 */
	public synchronized int indexOfRowId (long rowId)
	{
		TableRow tblRow = null;
		for (int i=0; i<rows.size(); ++i)
		{
			tblRow = (TableRow)rows.get(i);
			if (tblRow != null)
			{
				if (tblRow.getId() == rowId)
					return i;
			}
		}
		// we got here without finding it - return -1
		return -1;
	}
	
	public synchronized long[] getRowIds (int[] indexes)
	{
		long[] rowIds = new long[indexes.length];
		for (int i=0; i<indexes.length; ++i)
		{
			rowIds[i] = getRowId(indexes[i]);
		}
		return rowIds;
	}
	
	public synchronized Object getCellValueById (long rowId, int column)
	{
		// iterate through the rows vector, looking for one that matches our rowId
		TableRow tblRow = null;
		Object cellValue = null;
		for (int i=0; i<rows.size(); ++i)
		{
			tblRow = (TableRow)rows.get(i);
			if (tblRow != null)
			{
				if (tblRow.getId() == rowId)
				{
					if (tblRow.size() > column)
						cellValue = tblRow.getValue(column);
					return cellValue;
				}
			}
		}
		// if we got here then we didn't find it - return null
		return cellValue;
	}
	
	/**
	 * Returns a copy of the TableRow object holding the values for the given row ID.
	 * If no such row exists or if the table is empty, this method returns null.  The row ID
	 * is unique, so it is unambigous with what object to return.
	 */
	public synchronized TableRow getRowCopyById (long rowId)
	{		
		TableRow tblRow = null;
		for (int i=0; i<rows.size(); ++i)
		{
			tblRow = (TableRow)rows.get(i);
			if (tblRow != null)
			{
				if (tblRow.getId() == rowId)
				{
					// get the rowRecord and copy the values to a new TableRow object
					TableRow rowRecord = new TableRow(null);
					for (int j = 0; j < getColumnCount(); j++)
					{
						Object o = getCellValue(i, j);
						rowRecord.addValue(o);
					}
					return rowRecord;
				}
			}
		}
		// we found nothing - return null
		return null;
	}
	
	/**
	 * Returns a reference to the TableRow object holding the values for the given row ID.
	 * If no such row exists or if the table is empty, this method returns null.  The row ID
	 * is unique, so it is unambigous with what object to return.
	 */
	public synchronized TableRow getRowById (long rowId)
	{		
		TableRow tblRow = null;
		for (int i=0; i<rows.size(); ++i)
		{
			tblRow = (TableRow)rows.get(i);
			if (tblRow != null)
				if (tblRow.getId() == rowId)
					return tblRow;
		}
		// we found nothing - return null
		return null;
	}
	
	/**
	 * Adds a row at the end of the table under a new row id and returns that id.
	 * Throws an exception if any of the row's values is not a valid input for its column.
	 * For example, entering a String value for a column configured to accept Integers
	 * would throw this Exception.
	 */
	public long addRow (TableRow tableRow) throws TableException
	{
		// create a new row id
		long rowId = nextRowId();

		// Add row to table
		addRowWithId (rowId, tableRow);
		return rowId;
	}

	/**
	 * Common row add code.  Adds new row to end of sorted or unsorted table
	 */
	public void addRowWithId (long rowId, TableRow tr) throws TableException
	{
		// set the id in the row
		tr.setId (rowId);
		
		// add to original data
		originalRows.add (tr);

		// if the table is sorted add the row in the proper place
		// otherwise, add it to the end
		if ((null != comparator) && (true == sorted))
		{
			insertSorted(tr);
		}
		else
		{
			// add new row to the vector
			rows.add(tr);

			int row = rows.size() - 1;
			fireTableRowsInserted(row, row);
		}
		
		checkRowTypes (tr, rows.size()-1);
	}


	/**
	 * Inserts a row into the table at the given index under a new row id and returns that id.
	 * Throws an exception if any of the row's values is not a valid input for its column.
	 * For example, entering a String value for a column configured to accept Integers
	 * would throw this Exception.
	 */
	public long insertRow (TableRow tableRow, int row) throws TableException
	{
		// create a new row id
		long rowId = nextRowId();

		// Add row to table
		insertRowWithId (rowId, tableRow, row);
		return rowId;
	}

	/**
	 * Common row insert code.  Inserts a new row into either a sorted or unsorted table
	 */
	public void insertRowWithId (long rowId, TableRow tr, int row) throws TableException
	{
		// In a sorted table the index places the row only in originalRows; rows gets it at its
		// sorted position. An index past the end of originalRows throws.
		if ((null != comparator) && (true == sorted))
		{
			// in a sorted table the row goes to its sorted position; the index only
			// applies to the original data
			if (row == getRowCount())
			{
				originalRows.add (tr);
			}
			else
			{
				originalRows.add (row, tr);
			}

			// set the id in the row
			tr.setId (rowId);
			insertSorted(tr);
		}
		else
		{
			// a negative index appends the row
			if (row < 0)
			{
				addRowWithId (rowId, tr);
			}
			else
			{	
				// set the id in the row
				tr.setId (rowId);
		
				// make sure the row is being inserted in a reasonable place
				if (row == getRowCount())
				{
					rows.add (tr);
					originalRows.add (tr);
				}
				else
				{
					rows.add (row, tr);
					originalRows.add (row, tr);
				}
				checkRowTypes (tr, row);
				fireTableRowsInserted( row, row );
			}
		}
	}

	/**
	 * A negative binarySearch result encodes -(insertion point) - 1; for example, -3 means index
	 * 2. An equal key found already gives an index in range.
	 */
	private long insertSorted ( TableRow tr )
	{
		int insertionIndex = Collections.binarySearch(rows, tr, comparator);

		if (insertionIndex < 0)
			insertionIndex = Math.abs(insertionIndex) - 1;

		rows.add(insertionIndex, tr);

		fireTableRowsInserted(insertionIndex, insertionIndex);

		return tr.getId();
	}

	/*
	 * Chops off rows from the end of the table. Does NOT fire off TableDataChanged event.
	 */
	public void truncateRows (int newSize)
	{
		rows.setSize(newSize);
		originalRows.setSize(newSize);
	}

	/**
	 * Removes a group of rows from the table based on a starting index and number of rows.  If the
	 * indexed rows do not exist this function exits with no change to the table.
	 */
	public void removeRows(int row, int numRows)
	{
		// Remove specified rows from the table
		int lastRow = Math.min(numRows, getRowCount() - row);
		for (int i = 0; i < lastRow; i++)
		{
			// In a sorted table the matching original row is removed by identity. Otherwise the
			// two lists line up by index.
			Object removed = rows.remove(row);
			if (true == sorted)
				originalRows.remove(removed);
			else
				originalRows.remove(row);
		}
		if (lastRow > 0)
		{
			fireTableRowsDeleted(row, row + lastRow - 1);
		}
	}

	/*
	 * removes the rows by index - returns a list of the row ids 
	 */
	public long[] removeRowsByIndex (int[] rowIndex)
	{
		long[] removedRowIds = new long[rowIndex.length];
		for (int i = 0; i < rowIndex.length; i++)
		{
			// Each earlier removal shifts the later indexes down by one, so the given indexes must
			// be in ascending order. Example: {2,5} removes 2, then 4 (the old 5).
			int index = rowIndex[i] - i;
			removedRowIds[i] = getRowId(index);
			Object removed = rows.remove(index);
			if (true == sorted)
				originalRows.remove(removed);
			else
				originalRows.remove(index);
			fireTableRowsDeleted( rowIndex[i] - i, rowIndex[i] - i);
		}

		return removedRowIds;
	}

	/**
	 * Removes a single row from the table based on the row it identifies by index and
	 * returns the removed row.
	 */
	public Object removeRow(int row)
	{
		if (true == sorted)
		{
			Object removedInstance = rows.remove(row);
			originalRows.remove( removedInstance );
			fireTableRowsDeleted(row, row);
			return removedInstance ;
		}
		else
		{
			Object removedInstance = rows.remove (row);
			originalRows.remove( row );
			fireTableRowsDeleted(row, row);
			return removedInstance ;
		}
	}

	/**
	 * Takes an index into the original order. In a sorted table the delete event reports that
	 * index, even though the row's display index may differ.
	 */
	public Object removeOriginalRow(int row)
	{
		if (true == sorted)
		{
			Object removedInstance = originalRows.remove(row);
			rows.remove( removedInstance );
			fireTableRowsDeleted(row, row);
			return removedInstance ;
		}
		else
		{
			return removeRow(row);
		}
	}

	private void resortIfSorted()
	{
		if ((null != comparator) && (true == sorted))
		{
			Collections.sort(rows, comparator);
			fireTableDataChanged();
		}
	}
	
	public Object[] removeRange(int start, int length)
	{
		Object[] removed = new Object[length];
		for( int i = start; i < ( start + length ); i++ )
		{
			Object removedInstance = rows.remove( start );
			if (true == sorted)
				originalRows.remove(removedInstance);
			else
				originalRows.remove(start);
			removed[i - start] = removedInstance;
			fireTableRowsDeleted(start, start);
		}
		return removed;
	}

	/**
	 * Removes all of the rows from the table without destroying any of the columns information. Empties the whole table.
	 */
	public void clearRows()
	{
		int numRows = rows.size();
		if (numRows > 0)
		{
			rows.removeAllElements();
			originalRows.removeAllElements();
			fireTableRowsDeleted(0, numRows - 1);
		}
	}

	public void checkRowTypes (TableRow tr, int row) throws TableException
	{			
		// skip rows outside the table
		if (row < 0 || row >= getRowCount())
			return;

		for (int column = 0; column < getColumnCount(); column++)
		{
			ColumnDefinition columnDef = (ColumnDefinition)columns.get(column);
			if (tr.size() > column)
			{
				Object o = tr.getValue(column);
				if (!columnDef.getValueClass().isInstance(o))
					throw new TableException(columnDef.getValueClass().getName(), row, column);
			}
		}

	}

	/**
	 * Sorts the table elements in the given column. Sorts in an ascending order with the first click, then a descending
	 * order with the second click and so on.
	 */
	public void sortByColumn(int column)
	{
		// a newly chosen column starts ascending, the same column toggles the order
		if (column != sortColumn)
		{
			sortAscending = true;
		}
		else
		{
			sortAscending = !sortAscending;
		}
		sortColumn = column;

		// This local hides the sorted field. Here it only means "a swap happened in this pass."
		boolean sorted = true;
		while (sorted)
		{
			sorted = false;
			int n = 0;
			if (rows != null)
				n = rows.size();
			for (int i = 0; i < (n - 1); i++)
			{
				int res = compareRows(i, column);
				// Equal values are never swapped, so the sort is stable.
				if ((sortAscending && (res > 0)) || (!sortAscending && (res < 0)))
				{
					Object o = rows.remove(i);
					rows.insertElementAt(o, i + 1);
					sorted = true;
				}
			}
		}

		this.sorted = true;
		fireTableDataChanged();
	}

	/**
	 * Compares the elements in two successive rows in the same column. Returns the result.
	 */
	protected int compareRows(int row, int column)
	{
		int result;

		Object value1 = getCellValue(row, column);
		Object value2 = getCellValue(row + 1, column);
		result = compareValues(value1, value2);
		return result;
	}


	/**
	 * Compares two objects and returns the result.
	 */
	protected int compareValues(Object value1, Object value2) throws ClassCastException
	{
		int result = 0;
		if( value1 instanceof SortableValue)
		{
			result = ((SortableValue)value1).compareTo((SortableValue)value2);
		}
		else if (value1 instanceof String)
		{
			result = ((String)value1).compareToIgnoreCase((String)value2);
		}
		else if (value1 instanceof Number)
		{
			result = compareNumbers((Number)value1, (Number)value2);
		}
		else if (value1 instanceof Boolean)
		{
			if (((Boolean)value1).booleanValue() !=
				 ((Boolean)value2).booleanValue())
			{
				result =  (((Boolean)value1).booleanValue() ? -1 : 1);
			}
		}
		else
		{
			Debug.printMessage ("Try to compare uncomparable objects: " + value1 + "|" + value2, Debug.ErrorLevel.INFO, false);
		}
		return result;
	}
	
	/**
	 * The type of n1 picks the precision, so a Long compared with a Double is cut to whole
	 * numbers. Types other than Long, Integer and Float compare as equal.
	 */
	protected int compareNumbers(Number n1, Number n2)
	{
		if (n1 instanceof Long)
		{
			long g1 = 0;
			try
			{
				g1 = n1.longValue();
			}
			catch (Exception e)
			{
			}
			long g2 = 0;
			try
			{
				g2 = n2.longValue();
			}
			catch (Exception e)
			{
			}
			if (g1 > g2)
			{
				return 1;
			}
			else if (g1 == g2)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if (n1 instanceof Integer)
		{
			int i1 = 0;
			try
			{
				i1 = n1.intValue();
			}
			catch (Exception e)
			{
			}
			int i2 = 0;
			try
			{
				i2 = n2.intValue();
			}
			catch (Exception e)
			{
			}
			if (i1 > i2)
			{
				return 1;
			}
			else if (i1 == i2)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if (n1 instanceof Float)
		{
			float f1 = 0;
			try
			{
				f1 = n1.floatValue();
			}
			catch (Exception e)
			{
			}
			float f2 = 0;
			try
			{
				f2 = n2.floatValue();
			}
			catch (Exception e)
			{
			}
			if (f1 > f2)
			{
				return 1;
			}
			else if (f1 == f2)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		return 0;
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public Object getValueAt(int row, int column)
	{
		return getCellValue(row, column);
	}

	@Override
	public String getColumnName(int column)
	{
		if (column >= getColumnCount())
			return null;
		return ((ColumnDefinition) columns.get(column)).getName();
	}

	@Override
	public Class getColumnClass(int column)
	{
		return ((ColumnDefinition) columns.get(column)).getValueClass();
	}

	protected synchronized long nextRowId()
	{
		return nextRowId++;
	}
	
	public void destroy()
	{
		Disposer.dispose(columns);
		Disposer.dispose(rows);
		Disposer.dispose(originalRows);
		Disposer.dispose(icons);
	}


	/**
	 * The comparator-based sort. It sets the sorted flag, and from then on adds and inserts go
	 * through insertSorted. Without a comparator it throws.
	 */
	public void sortByColumn( int column, boolean sortDescending )
	{
		if(null == comparator)
			throw new NullPointerException( "Comparator not set for table model." );

		sorted = true;
		
		comparator.setSortColumn(column);
		comparator.setAscending(false == sortDescending);
		
		Collections.sort(rows, comparator);

		fireTableDataChanged();
	}
	
	/**
	 * Restores insertion order from originalRows and turns off sorted insertion.
	 */
	public void clearSorting()
	{
		sorted = false;
		rows.clear();
		rows.addAll( originalRows );
		fireTableDataChanged();
	}
	
	public boolean isSorted()
	{
		return sorted;
	}

	/**
	 * A click on the column's header (the header listener of the file-sharing tables): the
	 * comparator-based sort.
	 */
	public void applySort(int column, boolean ascending)
	{
		sortByColumn(column, false == ascending);
	}

	public void resetSort()
	{
		clearSorting();
	}

	/**
	 * Shows the rows again after their values changed.
	 */
	public void reload()
	{
		fireTableDataChanged();
	}

}
