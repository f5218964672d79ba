package qnext.external.services.common.gui.cell;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.logging.DebugLog;

/**
 * <p>Title: DataListModel </p>
 *
 * <p>Description: Single column table model that also acts as a list model,
 * backed by a java.util.List. addValue() always adds items at the end, so the
 * caller does not have to calculate the insert position.
 * By default the backing list is a java.util.LinkedList.</p>
 */
public
class DataListModel
    extends AbstractTableModel
    implements ListModel
{

/*******************************************************************************
 * Define
 ******************************************************************************/
  /**
   * Whether null values may be added to the model.
   */
  protected static final boolean ALLOW_NULLS = false;
  /**
   * Whether duplicate values may be added to the model.
   */
  protected static final boolean ALLOW_DUPLICATES = false;

  /**
   * Backing list, never null after construction. The model alone fires the table and list events
   * for it, so changes made directly on a shared list reach no listener.
   */
  private final List data;

  private final String columnName;

/*******************************************************************************
 * Construct
 ******************************************************************************/

  /**
   * This will setup the model to use a java.util.LinkedList as the internal
   * storage unit.
   */
  public DataListModel(final String columnName)
  {
    // A LinkedList fits appends at the end; lookups by row walk the list, so each one costs time
    // linear in the index.
    this(new LinkedList(),columnName);
  }

  /**
   * This will setup the model to use the given list as the internal
   * storage unit.
   * @throws NullPointerException if <code>columnName</code> or <code>data</code> is null
   */
  protected DataListModel(final List data, final String columnName)
  {
    // initialize
    super();
    // neither argument may be null
    if (null == data) { throw new NullPointerException("model data"); }
    if (null == columnName) { throw new NullPointerException("column name"); }

    // The given list is kept as is, not copied, so its existing entries become the initial rows.
    this.data = data;
    this.columnName = columnName;
  }

  /**
   * The implementation of the TableModel requires a check of the column number.
   *
   * @param   colNum column ID in the model.
   */
  protected void checkColumn(final int colNum)
    throws IllegalArgumentException
  {
    // Any column other than 0 is rejected, because getColumnCount() returns 1 here.
    if (colNum < 0 || colNum >= getColumnCount())
    {
      throw new IllegalArgumentException("Unexpected column: " + colNum);
    }
    return;
  }

/*******************************************************************************
 * TableModel methods
 ******************************************************************************/

  public final int getRowCount()
  {
    // Row count is the list size, so the table and the ListModel view always agree on length.
    return data.size();
  }

  public int getColumnCount()
  {
    // Single column model; checkColumn() and every row access rely on this value.
    return 1;
  }

  @Override
  public String getColumnName(final int column)
  {
    checkColumn(column);
    return columnName;
  }

  /**
   * Gets the value at the specified cell.
   *
   * @param row       the row whose value is to be queried.
   * @param column    the column whose value is to be queried.
   * @return  the Object at the specified cell.
   * @see javax.swing.table.TableModel#getValueAt
   */
  public final Object getValueAt(final int row, final int column)
    throws IllegalArgumentException
  {

    checkColumn(column);
    /* Only the row number is needed to look up the value. */
    Object o = data.get(row);
    // A null entry is reported as an error instead of being rendered. Entries added through
    // insertValue(), addUnique() and setValue() are never null.
    if (null == o)
    {
      throw new NullPointerException("Found null value on " + row + 'x' + column);
    }
    return o;
  }

  /**
   * Forwards the given notification event to all
   <code>TableModelListeners </code> that registered
   * themselves as listeners for this table model, and a matching
   * <code>ListDataEvent</code> to all registered <code>ListDataListeners</code>.
   *
   * @param e  the event to be forwarded
   *
   * @see #addTableModelListener
   * @see TableModelEvent
   */
  @Override
  public void fireTableChanged(final TableModelEvent e)
  {
    // Pairs of (listener class, listener) are stored flat, so the loop steps by 2 and reads the
    // listener at i + 1.
    Object[] listeners = listenerList.getListenerList();
    ListDataEvent tmp = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      // Table listeners receive the original event unchanged.
      if (listeners[i] == TableModelListener.class)
      {
        ((TableModelListener) listeners[i + 1]).tableChanged(e);
      }
      else if (listeners[i] == ListDataListener.class)
      {
        // HEADER_ROW events describe structure, not rows, so list listeners are not told about
        // them.
        if (e.getFirstRow() != TableModelEvent.HEADER_ROW)
        {
          // The ListDataEvent is built once and shared by every list listener of this call.
          if (tmp == null)
          {
            int type;
            switch (e.getType())
            {
              case TableModelEvent.DELETE:
                type = ListDataEvent.INTERVAL_REMOVED;
                break;
              case TableModelEvent.INSERT:
                type = ListDataEvent.INTERVAL_ADDED;
                break;
              case TableModelEvent.UPDATE:
                type = ListDataEvent.CONTENTS_CHANGED;
                break;
              default:
                DebugLog.log("Unknown table event type: " + e.getType(), DebugLog.Level.WARNING, false);
                // An unknown event type skips only this listener, and tmp stays null, so the next
                // list listener tries again and logs again.
                continue;
            }
            // Row indices pass straight through as list indices, because a row and a list element
            // are the same entry.
            tmp = new ListDataEvent(e.getSource(), type, e.getFirstRow(), e.getLastRow());
          }
          ListDataListener l = (ListDataListener) listeners[i + 1];
          if (tmp.getType() == ListDataEvent.INTERVAL_ADDED) { l.intervalAdded(tmp); }
          else if (tmp.getType() == ListDataEvent.INTERVAL_REMOVED) { l.intervalRemoved(tmp); }
          else { l.contentsChanged(tmp); }
        }
      }
    }
  }

/*******************************************************************************
 * List Access
 ******************************************************************************/

  public int getSize()
  {
    // The list size is the same as the row count; both read the backing list.
    return getRowCount();
  }

  public Object getElementAt(final int index)
  {
    // List access goes through the table path, so null entries and column checks behave the same
    // in both views.
    return getValueAt(index, 0);
  }


/*******************************************************************************
 * Events
 ******************************************************************************/

  public void addListDataListener(final ListDataListener l) {
      listenerList.add(ListDataListener.class,l);
  }

  public void removeListDataListener(final ListDataListener l) {
      listenerList.remove(ListDataListener.class,l);
  }

  /**
   * Returns an array of all the list data listeners
   * registered on this model.
   *
   * @return all of this model's <code>ListDataListener</code>s
   *         or an empty
   *         array if no list data listeners are currently registered
   *
   * @see #addListDataListener
   * @see #removeListDataListener
   */
  public ListDataListener[] getListDataListeners() {
    return listenerList.getListeners(
            ListDataListener.class);
  }

  /**
   * The index must lie in 0..size. Positions outside that range throw from List.add before any
   * event fires.
   */
  protected void insertValue(final int index, final Object value)
    throws NullPointerException
  {
    if (null == value) { throw new NullPointerException("Add value"); }
    this.data.add(index,value);
    // The event fires after the list changes, so listeners already see the new row when notified.
    fireTableRowsInserted(index,index);
  }

  protected Object removeAt(final int index)
  {
    Object o = this.data.remove(index);
    // The event fires only when remove() succeeded; a bad index throws first and fires nothing.
    fireTableRowsDeleted(index,index);
    return o;
  }

  /**
   * Removes a number of indices at once and fires a single delete event
   * covering all of them.
   * <b>Assumes indexes to be valid</b>.
   *
   * @param   indexes an array of indices to be deleted
   */
  public final void removeIndices(final int[] indexes)
  {
    int len = indexes.length;
    if (len <= 0)
    {
      return;
    }
    // This sorts the caller's array in place, so the caller sees it reordered afterwards.
    Arrays.sort(indexes);
    // These start values are overwritten by the first index. For example, {5, 2} gives min 2 and
    // max 5.
    int maxIdx = 0;
    int minIdx = getSize();
    int toRemove;
    // Removal runs from the highest index down, so earlier removals do not shift indices that are
    // still pending.
    for (int i = len - 1; i >= 0; --i)
    {
      toRemove = indexes[i];
      if (toRemove < minIdx) { minIdx = toRemove; }
      if (toRemove > maxIdx) { maxIdx = toRemove; }
      this.data.remove(toRemove);
    }
    // One event spans min..max even when the indices are not contiguous. For example, {1, 4}
    // reports rows 1..4 deleted.
    fireTableRowsDeleted(minIdx,maxIdx);
  }

  /**
   * Get the value stored at index.
   *
   * @param index the index in the list of the value to retrieve.
   * @return      the value stored at index.
   * @see         ListModel#getElementAt
   */
  public Object getItem(int index)
  {
    return this.data.get(index);
  }

  /**
   * Adds an item at the end of the model.
   *
   * @param   val Object to be added
   * @throws NullPointerException if the value is null
   */
  public void addValue(Object val)
    throws NullPointerException
  {
    // Appending at getSize() means the caller never computes a position; null values are rejected
    // inside insertValue().
    insertValue(getSize(),val);
    return;
  }

  public boolean addUnique(final Object val)
  {
    if (null == val) { throw new NullPointerException("Add value"); }
    /* Values already contained are not added again. */
    if (true == this.data.contains(val)) { return false; }
    // Duplicates are checked with equals() before the append, so one scan of the list runs per
    // call.
    insertValue(this.data.size(),val);
    return true;
  }

  /**
   * Removes the first occurrence of the specified Object from the model.
   *
   * @param   val Object to be deleted
   * @return  True if Object exists and was removed.
   * @throws NullPointerException if the specified <code>value</code> is null
   */
  public boolean removeValue(final Object val)
    throws NullPointerException
  {
    if (null == val) { throw new NullPointerException("Remove value"); }
    // indexOf uses equals(), so the first equal entry is removed, not necessarily the same
    // instance.
    int idx = this.data.indexOf(val);
    if (-1 != idx)
    {
      removeAt(idx);
      return true;
    }
    return false;
  }

  /**
   * Removes all occurrences of the specified Object from the model.
   *
   * @param   val Object to be removed
   * @return  the number of occurrences removed
   * @throws NullPointerException if the specified <code>value</code> is null
   */
  public int removeAllOccurrences(final Object val)
    throws NullPointerException
  {
    if (null == val) { throw new NullPointerException("Remove value"); }
    int idx;
    int cnt = 0;
    // Each pass rescans from the start and fires a separate delete event per removed entry.
    while (-1 != (idx = this.data.indexOf(val)))
    {
      removeAt(idx);
      ++cnt;
    }
    return cnt;
  }

  public int removeValues(Object[] values)
  {
    int count = 0;
    // An empty model or an empty array returns 0 without scanning.
    if (values.length>0 && getSize()>0)
    {
      for (int i=0;i<values.length;i++){
        // A null element in the array throws from removeValue(), after earlier elements have
        // already been removed.
        if (removeValue(values[i])) { count++; }
      }
    }
    return count;
  }

  /**
   * Clears the model of all items.
   */
  public void clear()
  {
    // The size is read before clear(), because the event needs the old last index, size - 1.
    int size = this.data.size();
    if (size > 0)
    {
      this.data.clear();
      // A single event covers all former rows. Nothing fires when the model was already empty.
      fireTableRowsDeleted(0,size-1);
    }
    return;
  }

  /**
   * Sort the entries based on the comparator using Collections.sort.
   * No change event is fired.
   * @param comp must not be null
   */
  public void sort(Comparator comp)
    throws NullPointerException
  {
    if (null == comp) { throw new NullPointerException("comparator"); }
    Collections.sort(this.data, comp);
    return;
  }

  /**
   * Returns the index of the given value, or -1 if it is not in the model.
   * @throws NullPointerException if <code>obj</code> is null
   */
  public int indexOfValue(Object obj)
    throws NullPointerException
  {
    if (null == obj) { throw new NullPointerException("Value to search"); }
    return this.data.indexOf(obj);
  }

  /**
   * Sets or updates a value
   *
   * @param index index in model for value
   * @param value the new value
   * @throws IndexOutOfBoundsException if the supplied <code>index</code> is out of range
   * @throws NullPointerException if <code>value</code> is null
   */
  public void setValue(final int index, final Object value)
    throws IndexOutOfBoundsException
  {
    if (null == value) { throw new NullPointerException("value"); }
    // List.set throws on a bad index before any update event fires.
    this.data.set(index,value);
    fireTableRowsUpdated(index,index);
    return;
  }

  @Override
  public void setValueAt(Object data, int row, int column)
      throws ClassCastException
  {
    // The column is checked here because setValue() only knows the row.
    checkColumn(column);
    setValue(row,data);
  }

  /**
   * Override to show a different column name or to change it
   */
  protected void setColumnName(final String name){}

/*******************************************************************************
 * Tools
 ******************************************************************************/

  @Override
  public String toString()
  {
    return DebugLog.describeObject(this);
  }

}
