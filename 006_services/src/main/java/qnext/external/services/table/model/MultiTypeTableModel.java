package qnext.external.services.table.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.gui.shortkeys.Disposable;
import qnext.external.services.gui.shortkeys.MemoryUtil;
import qnext.external.services.logging.AppLogger;
import qnext.external.services.table.value.CellValue;
import qnext.external.services.ui.sort.ColumnComparator;
import qnext.external.services.ui.sort.SortListener;

/**
 * Table model for jtables that allow columns of different classes/types.
 * Column order and classes must be specified in a column descriptor
 * vector.
 * <p>
 * Each cell is stored as an Object.  Several methods pertaining to row
 * content are 'public' and synchronized.
 */
public class MultiTypeTableModel extends AbstractTableModel implements SortListener, Disposable
{
   protected Vector columns;

   protected Vector rows;

   protected Vector icons;

   protected Vector unsortedRows;

   protected ColumnComparator comparator;

   protected boolean ascending = false;

   private int sortColumn = -1;

   private boolean sorted = false;

   /**
    * source of the row ids handed out by nextId()
    */
   private static long nextRowId = 0;


   /**
    * initializes the table using a vector of column descriptors and a
    * vector of icons
    */
   public MultiTypeTableModel(Vector columns, Vector icons)
   {
      if (null != columns) 
      {
         this.columns = new Vector(columns);
      } 
      else 
      {
         this.columns = new Vector();
      }

      if (null != icons) 
      {
         this.icons = new Vector(icons);
      } 
      else 
      {
         this.icons = new Vector();
      }

      this.rows = new Vector();
      this.unsortedRows = new Vector();
   }


   /**
    * icons start out empty using this constructor
    */
   public MultiTypeTableModel(Vector columns)
   {
      this(columns, null);
   }


   /**
    * for subclasses, starts with no columns and no icons
    */
   protected MultiTypeTableModel()
   {
      this(null, null);
   }


   /**
    * installs the renderer of each column type that provides a static
    * newRenderObject method
    */
   public void installRenderers(JTable table)
   {
      for (int i = 0; i < columns.size(); i++) 
      {

         ColumnDescriptor currCd = (ColumnDescriptor) columns.get(i);

         try 
         {
            // getMethod throws rather than returning null, so a type without newRenderObject is
            // logged and skipped; the loop continues with the next column.
            Method method = currCd.getType().getMethod("newRenderObject", (Class[]) null);

            if (method != null) 
            {
               // A null receiver works only for a static method.
               TableCellRenderer renderObjects = (TableCellRenderer) method.invoke(null, (Object[]) null);
               table.setDefaultRenderer(currCd.getType(), renderObjects);
            }
         } 
         catch (NoSuchMethodException ex) 
         {
            AppLogger.log("NoSuchMethodException in MultiTypeTableModel", AppLogger.LogLevel.ERROR, false);
         } 
         catch (SecurityException ex) 
         {
            AppLogger.log("SecurityException in MultiTypeTableModel", AppLogger.LogLevel.ERROR, false);
         } 
         catch (IllegalAccessException ex) 
         {
            AppLogger.log("IllegalAccessException in MultiTypeTableModel", AppLogger.LogLevel.ERROR, false);
         } 
         catch (InvocationTargetException ex) 
         {
            AppLogger.log("InvocationTargetException in MultiTypeTableModel", AppLogger.LogLevel.ERROR, false);
            ex.printStackTrace();
         }

      }
   }


   /**
    * removes the default renderers of all column types from the table
    */
   public void clearRenderers(JTable table)
   {
      for (int i = 0; i < columns.size(); i++) 
      {

         ColumnDescriptor currCd = (ColumnDescriptor) columns.get(i);

         if (null != currCd) 
         {
            table.getDefaultRenderer(currCd.getType());

            // Passing null removes this type's renderer, so JTable falls back to the renderer of a
            // superclass.
            table.setDefaultRenderer(currCd.getType(), null);
         }
      }
   }


   /**
    * Replaces the icons of this model.
    * 
    * @param icons the icons
    */
   public void setIcons(Vector icons)
   {
      this.icons.removeAllElements();
      // The list object is kept and refilled, so a reference taken earlier sees the new icons; a
      // null argument throws after the old icons are cleared.
      this.icons.addAll(icons);
   }


   /**
    * this method only returns a reference to the currently set icon
    */
   public Icon getIcon(int i)
   {
      return ((Icon) icons.get(i));
   }


   public void setCellValue(Object value, int rowIndexInCurrentSet, int colIndexInCurrentSet) throws ColumnTypeException
   {
      ColumnDescriptor colDescr = (ColumnDescriptor) columns.get(colIndexInCurrentSet);

      // An out-of-range row or a column past the row's values is ignored silently, with no
      // exception and no event.
      if ((rowIndexInCurrentSet >= 0) && (rowIndexInCurrentSet < getRowCount())) 
      {
         Row row = (Row) rows.get(rowIndexInCurrentSet);

         if ((row != null) && (row.getValueCount() > colIndexInCurrentSet))
         {
            // A null value fails isInstance, so null can never be stored this way.
            if (!colDescr.getType().isInstance(value))
            {
               throw new ColumnTypeException(colDescr.getType().getName(), rowIndexInCurrentSet, colIndexInCurrentSet);
            }

            row.setValue(colIndexInCurrentSet, value);
         }
      }
   }


   public Object getCellValue(int rowIndexInCurrentSet, int colIndexInCurrentSet)
   {
      Object obj = null;

      if ((rowIndexInCurrentSet >= 0) && (rowIndexInCurrentSet < getRowCount())) 
      {
         Row row = (Row) rows.get(rowIndexInCurrentSet);

         if ((row != null) && (row.getValueCount() > colIndexInCurrentSet))
         {
            obj = row.getValue(colIndexInCurrentSet);
         }
      }

      return obj;
   }


   public void updateRow(Row row, int rowIndexInCurrentSet) throws ColumnTypeException
   {
      // The given row must hold at least getColumnCount values, or getValue throws.
      for (int i = 0; i < getColumnCount(); i++) 
      {
         Object obj = row.getValue(i);
         setCellValue(obj, rowIndexInCurrentSet, i);
      }

      fireTableRowsUpdated(rowIndexInCurrentSet, rowIndexInCurrentSet);
   }


   public Row getRowCopy(int rowIndexInCurrentSet)
   {
      Row row = null;

      if ((rowIndexInCurrentSet >= 0) && (rowIndexInCurrentSet < getRowCount())) 
      {
         // A new Row holding the same value references, with id 0 and no payload.
         row = new Row(null);

         for (int i = 0; i < getColumnCount(); i++) 
         {
            Object obj = getCellValue(rowIndexInCurrentSet, i);
            row.addValue(obj);
         }
      }

      return row;
   }


   /**
    * replaces a row at a specified index, the new instance is stored in the
    * unfiltered row list and the row currently in rows() (whether it is the
    * index passed in or another row) is replaced
    * @return the id assigned to the new row, or -1 for an invalid index
    */
   public long replaceRow(final Row newRow, int indexToRow)
   {
      long theId = -1;

      if ((indexToRow >= 0) && (indexToRow < getRowCount())) 
      {
         theId = nextId();
         replaceRowWithId(theId, newRow, indexToRow);
      }

      return theId;
   }


   /**
    * replaces a row at a specified index, the new instance is stored in the
    * unfiltered row list and the row currently in rows() (whether it is the
    * index passed in or another row) is replaced
    */
   public void replaceRowWithId(final long Id, final Row newRow, int indexToRow)
   {
      if ((indexToRow < 0) || (indexToRow >= getRowCount())) 
      {
         AppLogger.log(("Try to set invalid row: " + indexToRow), AppLogger.LogLevel.ERROR, true);
         return;
      }

      newRow.setId(Id);

      // replace the row in the unfiltered storage
      Row originalRow = (Row) unsortedRows.get(indexToRow);

      unsortedRows.set(indexToRow, newRow);

      // replace the row in the filtered storage
      int insertIndex = indexToRow;

      // Rows are matched by reference, not equality; if the old row is not in the view, the view
      // slot at the same index is overwritten instead.
      for (int x = 0; x < rows.size(); x++)
      {
         if (rows.elementAt(x) == originalRow) 
         {
            insertIndex = x;
            break;
         }
      }

      // The event below reports the unfiltered index, which after the resort may not be where the
      // new row now sits in the view.
      rows.set(insertIndex, newRow);

      // finally, if the list is sorted, re sort it
      if ((null != comparator) && (true == sorted))
      {
         resort();
      }

      fireTableRowsUpdated(indexToRow, indexToRow);
   }


   /**
    * returns a Row object using an index instead of using the row identifier
    * returned from {@link #getRowId(int)}
    */
   public Row getRowObject(int rowIndexInCurrentSet)
   {
      if ((rowIndexInCurrentSet >= 0) && (rowIndexInCurrentSet < getRowCount())) 
      {
         return ((Row) rows.get(rowIndexInCurrentSet));
      } 
      else
      {
         return null;
      }
   }


   /**
    * returns the row whose Id matches the parameter given, the search is
    * sequential so the performance of this method will vary
    *
    * @return NULL if no row exists with the given id
    */
   public Row findRowById(final long rowId)
   {
      for (int i = 0; i < rows.size(); i++)
      {
         Row row = (Row) rows.get(i);

         if ((null != row) && (row.getId() == rowId))
         {
            return row;
         }
      }

      return null;
   }


   /**
    * (public synchronized)
    * returns the id of the row at the given index, or -1 if there is no
    * row at that index
    */
   synchronized public long getRowId(int rowIndexInCurrentSet)
   {
      Row row = getRowObject(rowIndexInCurrentSet);

      if (row != null)
      {
         return row.getId();
      }

      return -1;
   }


   /**
    * (public synchronized)
    * the indexOfRowId will return one of 2 values:
    * -1        no row was found
    * >=0       index to the matched row
    */
   synchronized public int indexOfRowId(long rowToFind)
   {
      for (int x = 0; x < rows.size(); x++)
      {
         Row row = (Row) rows.get(x);

         if ((null != row) && (row.getId() == rowToFind))
         {
            return x;
         }
      }

      return -1;
   }


   /**
    * (public synchronized)
    * returns the ids of the rows at the given indexes
    */
   synchronized public long[] getRowIds(int[] tableRowIndex)
   {
      long id[] = new long[tableRowIndex.length];

      for (int i = 0; i < tableRowIndex.length; i++) 
      {
         id[i] = getRowId(tableRowIndex[i]);
      }

      return id;
   }


   /**
    * (public synchronized)
    * returns the value in the given column of the row with the given id,
    * or null if there is none
    */
   synchronized public Object getCellValueById(long rowIdToFind, int colIndex)
   {
      Object theValue = null;

      for (int x = 0; x < rows.size(); x++)
      {
         Row row = (Row) rows.get(x);

         if ((null != row) && (row.getId() == rowIdToFind)) 
         {
            if (row.getValueCount() > colIndex)
            {
               theValue = row.getValue(colIndex);
            }

            break;
         }
      }

      return theValue;
   }


   /**
    * (public synchronized)
    * returns a copy of the row with the given id
    * 
    * @return null if a row doesn't match the given id
    */
   synchronized public Row getRowCopyById(long rowId)
   {
      Row returnRow = null;

      for (int x = 0; x < rows.size(); x++)
      {
         Row row = (Row) rows.get(x);

         if ((null != row) && (row.getId() == rowId)) 
         {

            returnRow = new Row(null);

            for (int i = 0; i < getColumnCount(); i++) 
            {
               Object obj = getCellValue(x, i);
               returnRow.addValue(obj);
            }

            break;
         }
      }

      return returnRow;
   }


   /**
    * (public synchronized)
    * this value will return the actual row instance in the filtered row set,
    * for all but a very few outside entities this should be avoided.
    * 
    * @param rowId Id of a row to find
    * @return row instance which matched provided id
    */
   synchronized public Row getRowById(long rowId)
   {
      Row returnRow = null;

      for (int x = 0; x < rows.size(); x++)
      {
         Row row = (Row) rows.get(x);

         if ((null != row) && (row.getId() == rowId))
         {
            returnRow = row;
            break;
         }
      }

      return returnRow;
   }


   /**
    * adds a new row to the end of the table, validating the row after
    * adding it
    * @return the identifier that was assigned
    */
   public long addRow(Row row) throws ColumnTypeException
   {
      long id = nextId();
      addRowWithId(id, row);
      return id;
   }


   /**
    * adds a new row with the given id to the end of the table, validating
    * the row after adding it
    */
   public void addRowWithId(final long id, Row row) throws ColumnTypeException
   {
      row.setId(id);

      //make sure the unfiltered rows are ALWAYS inserted
      unsortedRows.add(row);

      // if the rows are sorted, take it here
      if ((null != comparator) && (true == sorted))
      {
         insertSorted(row);
      } 
      else 
      {
         rows.add(row);
         int index = rows.size() - 1;
         fireTableRowsInserted(index, index);
      }

      // After a sorted insert the row may not be last, so this validates the row object against
      // the last view index, which only checks that the view is non-empty.
      validateRow(row, rows.size() - 1);
   }


   /**
    * insert a new row at the given index, validating the row after
    * adding it
    * @return the identifier that was assigned
    */
   public long insertRow(Row row, int index) throws ColumnTypeException
   {
      long id = nextId();
      insertRowWithId(id, row, index);
      return id;
   }


   /**
    * insert a new row at the given index, validating the row after
    * adding it
    * if we are in a sorted state, the index only places the row in the
    * unfiltered row list and the row is inserted by sort order into the view.
    * a negative index appends the row.
    */
   public void insertRowWithId(final long id, Row row, int index) throws ColumnTypeException
   {
      // In sorted mode the index only positions the row in the unfiltered list; a negative index
      // appends it there.
      if ((null != comparator) && (true == sorted))
      {
         // getRowCount is the view size, which equals the unfiltered size as long as both lists
         // are kept in step.
         if ((index < 0) || (index == getRowCount())) 
         {
            // add it to the end
            unsortedRows.add(row);
         } 
         else 
         {
            // insert it at the specified index so the reestablish filters can pull the row at the correct index
            unsortedRows.add(index, row);
         }

         row.setId(id);
         insertSorted(row);
      } 
      // unsorted situations operate as normal
      else 
      {
         if (index < 0)
         {
            addRowWithId(id, row);
         } 
         else 
         {
            row.setId(id);

            if (index == getRowCount()) 
            {
               rows.add(row);
               //keep the unfiltered rows in step with the view
               unsortedRows.add(row);
            } 
            else 
            {
               rows.add((index), row);
               //same as above
               unsortedRows.add((index), row);
            }

            // Validation runs after the row is already stored, so a type error leaves the row in
            // both lists and skips the insert event.
            validateRow(row, index);
            fireTableRowsInserted(index, index);
         }
      }
   }


   /**
    * inserts a new row into the sorted list
    */
   private long insertSorted(Row row)
   {
      // A miss returns -(insertionPoint+1), so -3 becomes index 2; equal keys keep whatever
      // position the search lands on, which need not be after existing equals.
      int index = Collections.binarySearch(rows, row, comparator);

      if (index < 0)
      {
         index = Math.abs(index) - 1;
      }

      rows.add(index, row);
      fireTableRowsInserted(index, index);
      return row.getId();
   }


   /**
    * drops all rows from the given index on, without firing an event
    */
   public void truncateRows(int startingRowIndex)
   {
      // Both lists are cut to the same length, so this assumes the view is unsorted; growing with
      // a larger index pads both with null rows.
      rows.setSize(startingRowIndex);
      unsortedRows.setSize(startingRowIndex);
   }


   /**
    * removes a series of rows from the table
    */
   public void removeRows(int startingRowIndex, int count)
   {
      // A count larger than the rows left is clamped, so asking for 10 from index 8 of 12 rows
      // removes 4.
      int numRemoved = Math.min(count, getRowCount() - startingRowIndex);

      for (int i = 0; i < numRemoved; i++) 
      {
         Object removedRow = rows.remove(startingRowIndex);
         // unsorted rows also
         if (true == sorted) 
         {// removedRow holds a reference to the object in rows
            unsortedRows.remove(removedRow);
         } else
         {
             unsortedRows.remove(removedRow);
         }
      }

      if (numRemoved > 0)
      {
         fireTableRowsDeleted(startingRowIndex, startingRowIndex + numRemoved - 1);
      }
   }


   /**
    * removes a series of rows from the table
    * @return the ids for each of the removed rows
    */
   public long[] removeRowsByIndex(int[] rowIndexes)
   {
      long[] removedRowIds = new long[rowIndexes.length];

      for (int i = 0; i < rowIndexes.length; i++) 
      {
         // Indexes must be ascending: each earlier removal shifts later rows up by one, so with
         // {2,5} the second removal targets row 4 of the shrunken list.
         int adjustedIndex = rowIndexes[i] - i; // compensate for previous deletions
         removedRowIds[i] = getRowId(adjustedIndex);
         Object removedRow = rows.remove(adjustedIndex);
         // unsorted rows also
         if (true == sorted) 
         {// removedRow holds a reference to the object in rows
            unsortedRows.remove(removedRow);
         } 
         else
         {
            unsortedRows.remove(removedRow);
         }
         fireTableRowsDeleted((rowIndexes[i] - i), (rowIndexes[i] - i));
      }
      return removedRowIds;
   }


   public Object removeRowAt( final int whichRow )
   {
      Object theObject = null;
      
      if (( null != comparator ) && ( true == sorted ))
      {
         theObject = rows.remove( whichRow );
         unsortedRows.remove( theObject );
         fireTableRowsDeleted( whichRow, whichRow );
      }
      else
      {
         theObject = rows.remove( whichRow );
         unsortedRows.remove( theObject );
         fireTableRowsDeleted( whichRow, whichRow );
      }
      
      return theObject;
   }


   public Object removeSortedRow( final int whichRow )
   {
      Object theObject = null;
      
      if (( null != comparator ) && ( true == sorted ))
      {
         // Here whichRow is an unfiltered index; the delete event reports the row's view index.
         theObject = unsortedRows.remove( whichRow );
         int viewRow = rows.indexOf( theObject );
         rows.remove( theObject );
         fireTableRowsDeleted( viewRow, viewRow );
      }
      else
      {
         theObject = removeRowAt( whichRow );
      }
      
      return theObject;
   }
   
   
   /*
    * re-sorts the rows with the comparator when sorting is on
    */
   private void resort()
   {
      if (( null != comparator ) && ( true == sorted ))
      {
         Collections.sort( rows, comparator );
         fireTableDataChanged();
      }
   }
   
   
   /**
    * removes a series of rows from the table
    */
   public Object[] removeRangeRows(int startingRowIndex, int count)
   {
      // Unlike removeRows the count is not clamped, so running past the end throws after earlier
      // rows are already gone.
      Object[] removedRows = new Object[count];

      for (int i = startingRowIndex; i < (startingRowIndex + count); i++)
      {
         Object removedRow = rows.remove(startingRowIndex);
         
         if (true == sorted)
         {
            unsortedRows.remove(removedRow);
         }
         else
         {
            unsortedRows.remove( removedRow );
         }
         
         removedRows[i - startingRowIndex] = removedRow;         
         fireTableRowsDeleted(startingRowIndex, startingRowIndex);
      }

      return removedRows;
   }


   /**
    * removes all rows from the table
    */
   public void clearRows()
   {
      int numRows = rows.size();

      if (numRows > 0)
      {
         rows.removeAllElements();
         unsortedRows.removeAllElements();
         // One event covers every removed row, from 0 to numRows-1.
         fireTableRowsDeleted(0, numRows - 1);
      }
   }


   public void validateRow(Row row, int rowIndexInCurrentSet) throws ColumnTypeException
   {
      if ((rowIndexInCurrentSet < 0) || (rowIndexInCurrentSet >= getRowCount()))
      {
         return;
      }

      for (int i = 0; i < getColumnCount(); i++) 
      {
         ColumnDescriptor colDescr = (ColumnDescriptor) columns.get(i);

         if (row.getValueCount() > i) 
         {
            Object obj = row.getValue(i);

            if (!colDescr.getType().isInstance(obj))
            {
               throw new ColumnTypeException(colDescr.getType().getName(), rowIndexInCurrentSet, i);
            }
         }
      }
   }


   /**
    * sorts the jtable by the given column
    */
   public void sortByColumn(int columnIndexInCurrentSet)
   {
      // Sorting the same column again flips the direction; a new column always starts ascending.
      if (columnIndexInCurrentSet != this.sortColumn)
         this.ascending = true;
      else
         this.ascending = !this.ascending;
      this.sortColumn = columnIndexInCurrentSet;

      boolean sorted = true;
      // Bubble sort over the view only; the local flag shadows the sorted field, so this never
      // turns on comparator sorting, and it runs in quadratic time.
      while (sorted) 
      {
         sorted = false;

         int rowCount = 0;
         if (rows != null) 
         {
            rowCount = rows.size();
         }

         for (int i = 0; i < rowCount - 1; i++)
         {
            int result = compareCells(i, columnIndexInCurrentSet);

            // Equal cells are never swapped, so ties keep their current order.
            if ((ascending && (result > 0)) || ((!ascending) && (result < 0)))
            {
               Object temp = rows.remove(i);
               rows.insertElementAt(temp, i + 1);
               sorted = true;
            }
         }
      }

      fireTableDataChanged();
   }


   protected int compareCells(int rowIndex, int columnIndex)
   {
      Object nextRow = getCellValue(rowIndex + 1, columnIndex);
      Object currentRow = getCellValue(rowIndex, columnIndex);

      return compareValues(currentRow, nextRow);
   }


   protected int compareValues(Object value1, Object value2) throws ClassCastException
   {
      int result = 0;

      // The type of the first value picks the comparison; a second value of a different type
      // raises ClassCastException, and a null second value with a String first raises
      // NullPointerException.
      if (value1 instanceof CellValue) 
      {
         result = ((CellValue) value1).compareValue((CellValue) value2);
      } 
      else if (value1 instanceof String) 
      {
         String v1 = (String) value1;
         String v2 = (String) value2;
         result = v1.compareToIgnoreCase(v2);
      } 
      else if (value1 instanceof Number) 
      {
         result = compareNumbers((Number) value1, (Number) value2);
      } 
      else if (value1 instanceof Boolean) 
      {
         Boolean t1 = (Boolean) value1;
         Boolean t2 = (Boolean) value2;

         // true sorts before false in ascending order.
         if (t1.booleanValue() != t2.booleanValue()) 
         {
            if (t1.booleanValue())
               result = -1;
            else
               result = 1;
         }
      } 
      else 
      {
         AppLogger.log(("Try to compare uncomparable objects: " + value1 + "|" + value2), AppLogger.LogLevel.ERROR, false);
      }

      return result;
   }


   /**
    * Only Long, Integer and Float are compared; any other Number, such as Double, compares as
    * equal.
    */
   protected int compareNumbers(Number value1, Number value2)
   {
      if (value1 instanceof Long) 
      {
         long l1 = 0;

         try 
         {
            l1 = value1.longValue();
         } 
         catch (Exception e)
         {
             ;
         }

         long l2 = 0;

         try 
         {
            l2 = value2.longValue();
         } 
         catch (Exception e) 
         {
            ;
         }

         if (l1 > l2)
            return 1;
         else if (l1 == l2)
            return 0;
         else
            return -1;
      } 
      else if (value1 instanceof Integer)
      {
         int i1 = 0;

         try 
         {
            i1 = value1.intValue();
         } 
         catch (Exception e) 
         {
            ;
         }

         int i2 = 0;

         try 
         {
            i2 = value2.intValue();
         } 
         catch (Exception e) 
         {
            ;
         }

         if (i1 > i2)
            return 1;
         else if (i1 == i2)
            return 0;
         else
            return -1;
      } 
      else if (value1 instanceof Float) 
      {
         float f1 = 0;

         try 
         {
            f1 = value1.floatValue();
         } 
         catch (Exception e) 
         {
            ;
         }

         float f2 = 0;

         try 
         {
            f2 = value2.floatValue();
         } 
         catch (Exception e) 
         {
            ;
         }

         if (f1 > f2)
            return 1;
         else if (f1 == f2)
            return 0;
         else
            return -1;
      } 
      else
         return 0;
   }


   //
   // METHODS IMPLEMENTING TableModel INTERFACE
   //

   public int getColumnCount()
   {
      return columns.size();
   }


   public int getRowCount()
   {
      return rows.size();
   }


   public Object getValueAt(int row, int col)
   {
      return getCellValue(row, col);
   }


   @Override
   public String getColumnName(int column)
   {
      // A negative column is not caught here and throws from the Vector.
      if (column >= getColumnCount())
         return null;
      return ((ColumnDescriptor) columns.get(column)).getName();
   }


   @Override
   public Class getColumnClass(int column)
   {
      return ((ColumnDescriptor) columns.get(column)).getType();
   }


   /**
    * returns the next available row identifier
    */
   synchronized protected long nextId()
   {
      // The counter is static and shared by all models, yet synchronized only locks this instance,
      // so two models can hand out the same id at once.
      return (nextRowId++);
   }


   public void dispose()
   {
      MemoryUtil.clearCollection(columns);
      MemoryUtil.clearCollection(rows);
      MemoryUtil.clearCollection(unsortedRows);
      MemoryUtil.clearCollection(icons);
   }


   public void applySort(int sortIndex, boolean ascending)
   {
      if (null == comparator)
      {
         throw new NullPointerException("Comparator not set for table model.");
      }
      
      sorted = true;

      comparator.setSortIndex(sortIndex);
      comparator.setAscending(ascending);

      // Sorts the view in place; the unfiltered list keeps insertion order so clearSort can
      // restore it.
      Collections.sort(rows, comparator);
      fireTableDataChanged();
   }


   public void clearSort()
   {
      sorted = false;
      // The view is rebuilt from the unfiltered list, so any bubble sort from sortByColumn is
      // discarded too.
      rows.clear();
      rows.addAll(unsortedRows);
      fireTableDataChanged();
   }


   public boolean isSorted()
   {
      return sorted;
   }
}
