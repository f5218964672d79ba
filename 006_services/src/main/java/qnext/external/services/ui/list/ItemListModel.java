package qnext.external.services.ui.list;

import java.util.LinkedList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.logging.AppLogger;

/**
 * Basic list model.
 * 
 * @see javax.swing.ListModel
 */
public class ItemListModel extends AbstractTableModel implements ListModel {
    protected static final boolean DISABLED_FLAG = false;
    
    /**
     * Holds the rows in display order; null is never stored, since every add path rejects it.
     */
    private final LinkedList items = new LinkedList(); 
    private final String columnName;
    
    /**
     * Constructs new instance with specified column title.
     */
    public ItemListModel(String columnName) {
        super();
        if (null == columnName) {
            throw new NullPointerException("column name");
        }
        this.columnName = columnName;
    }

    /**
     * The model has one column, so only index 0 is accepted.
     */
    protected final void checkColumn(int index)
            throws IllegalArgumentException {
        if (0 != index) {
            throw new IllegalArgumentException(
                    "Unexpected column: " + index);
        }
    }
    
    //-- Begin: TableModel implementation
    public final int getRowCount() {
        return this.items.size();
    }
    
    public final int getColumnCount() {
        return 1;
    }
    
    @Override
    public final String getColumnName(int columnIndex) {
        this.checkColumn(columnIndex);
        return this.columnName;
    }

    public final Object getValueAt(int rowIndex, int columnIndex)
            throws IllegalArgumentException {
        this.checkColumn(columnIndex);
        return items.get(rowIndex);
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        Object[] listeners = listenerList.getListenerList();
        ListDataEvent outgoingEvent = null;
        // Listener pairs are stored as class, instance; walking backwards from length - 2 visits
        // each pair and notifies the most recently added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] ==  TableModelListener.class) {
                ((TableModelListener)listeners[i + 1]).tableChanged(e);
            } else if (listeners[i] ==  ListDataListener.class) {
                // A first row of -1 marks a header or structure change, which has no list
                // counterpart, so list listeners are skipped.
                if (-1 == e.getFirstRow()) {
                    // Header changed
                    continue;
                }
                
                // The list event is built once and shared by every list listener of this call.
                if (null == outgoingEvent) {
                    // Lazy instantiation
                    int type;
                    switch (e.getType()) {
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
                        AppLogger.log("Unknown table event type: " + e.getType(),
                                AppLogger.LogLevel.WARNING, false);
                        // Unknown types skip only this listener; outgoingEvent stays null, so the
                        // next list listener logs the warning again.
                        continue; // ignore event
                    }
                    outgoingEvent = new ListDataEvent(
                            e.getSource(), type, e.getFirstRow(), e.getLastRow());
                }
                
                ListDataListener listener = (ListDataListener)listeners[i + 1];
                if (ListDataEvent.INTERVAL_ADDED == outgoingEvent.getType()) {
                    listener.intervalAdded(outgoingEvent);
                } else if (ListDataEvent.INTERVAL_REMOVED == outgoingEvent.getType()) {
                    listener.intervalRemoved(outgoingEvent);
                } else {
                    listener.contentsChanged(outgoingEvent);
                }
            }
        }
    }
   //-- End: TableModel implementation

    //-- Begin: ListModel implementation
    public int getSize() {
        return this.getRowCount();
    }

    public Object getElementAt(int index) {
        return this.getValueAt(index, 0);
    }

    public void addListDataListener(ListDataListener l) {
        // List listeners share listenerList with table listeners, which lets fireTableChanged
        // reach both kinds.
        listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }
    
    public ListDataListener[] getListDataListeners() {
        return listenerList.getListeners(ListDataListener.class);
    }
    //-- End: ListModel implementation

    protected int indexOfItem(Object value) throws NullPointerException {
        if (null == value) {
            throw new NullPointerException("value");
        }
        // Matches by equals and returns -1 when absent.
        return this.items.indexOf(value);
    }
    
    /**
     * Inserts new entry at specified position.
     * 
     * @throws NullPointerException Is raised when <code>value</code> is
     *              <code>null</code>.
     */
    protected void insertItem(int index, Object value)
            throws NullPointerException {
        if (null == value) {
            throw new NullPointerException("Add value");
        }
        // Insert before firing so listeners see the new row count; an index outside 0..size throws
        // and nothing is fired.
        this.items.add(index, value);
        this.fireTableRowsInserted(index, index);
    }
    
    protected Object removeItemAt(int index) {
        // Removal happens before the event so listeners already see the shorter list.
        Object result = items.remove(index);
        this.fireTableRowsDeleted(index, index);
        return result;
    }
    
    protected final void removeItems(int[] indexes) {
        // An empty array returns at once; a null array throws here.
        if (indexes.length <= 0) {
            // Abort: empty array
            return;
        }
        
        // Caller is responsible for providing correct array
        for (int i = 0; i < indexes.length; i++) {
            this.removeItemAt(indexes[i]);
        }
    }
    
    /** 
     * Retrieves entry with specified index.
     * 
     * @throws IndexOutOfBoundsException when index is incorrect. See 
     *              javax.swing.table.TableModel
     */
    public Object getItemAt(int index) {
        return items.get(index);
    }

    /**
     * Adds entry to the end of the list.
     */
    public void addItem(Object value) throws NullPointerException {
        this.insertItem(items.size(), value);
    }

    /**
     * Adds item if it's not already present in the list (by equals).
     * 
     * @param value Value to add.
     * 
     * @return <code>true</code> if item is added, <code>false</code> if it's
     *              already present.
     * 
     * @throws NullPointerException Is raised when <code>value</code> is
     *              <code>null</code>.
     */
    public boolean addItemIfAbsent(Object value) {
        if (null == value) {
            throw new NullPointerException("Add value");
        }
        
        // Matching is by equals, so an equal but distinct object counts as present.
        if (true == this.items.contains(value)) {
            return false;
        }
        
        this.insertItem(this.items.size(), value);
        return true;
    }
    
    /**
     * Removes first entry that equals to <code>value</code>.
     * 
     * @return <code>true</code> if <code>value</code> is found and removed,
     *          <code>false</code> if <code>value</code> does not exist in the
     *          list.
     * 
     * @throws NullPointerException Is raised when <code>value</code> is
     *              <code>null</code>.
     */
    public boolean removeItem(Object value) throws NullPointerException {
        if (null == value) {
            throw new NullPointerException("Remove value");
        }
        
        final int index = this.items.indexOf(value);
        if (-1 == index) {
            return false;
        }
        
        this.removeItemAt(index);
        return true;
    }
    
    /**
     * Clears entire object list.
     */
    public void clearItems() {
        // The size is taken before clearing so the event can span rows 0..count-1, e.g. 3 items
        // give rows 0 to 2; an empty list fires nothing.
        final int count = this.items.size();
        if (count > 0) {
            this.items.clear();
            this.fireTableRowsDeleted(0, count - 1);
        }
    }
}
