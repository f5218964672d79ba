package qnext.external.services.table.selection;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.text.Position;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.logging.AppLogger.LogLevel;
import qnext.external.services.swing.table.TablePlugin;
import qnext.external.services.swing.table.drag.BaseDragHandler;
import qnext.external.services.swing.table.drag.ClickAware;
import qnext.external.services.swing.table.drag.MouseDragHandler;
import qnext.external.services.swing.table.drag.PropertyChangeTracker;
import qnext.external.services.platform.input.util.InputEvents;

/**
 * The extended table UI that provides selection of whole rows, columns and
 * individual cells.
 */
public class ExtendedTableUI extends BasicTableUI implements ClickAware {
  private CellSelectionTable cellTable;
  private TablePlugin plugin;
  private MouseDragHandler dragListener;
  private BaseDragHandler dragSource;
  private PropertyChangeTracker propertyTracker;
  private TypeAheadListener typeAheadListener;

  private final static String SELECT_FIRST_COLUMN_KEY = "selectFirstColumn";
  private final static String SELECT_FIRST_COLUMN_EXTEND_KEY = "selectFirstColumnExtendSelection";
  private final static String SELECT_LAST_COLUMN_KEY = "selectLastColumn";
  private final static String SELECT_LAST_COLUMN_EXTEND_KEY = "selectLastColumnExtendSelection";
  private final static String SELECT_FIRST_ROW_KEY = "selectFirstRow";
  private final static String SELECT_FIRST_ROW_EXTEND_KEY = "selectFirstRowExtendSelection";
  private final static String SELECT_LAST_ROW_KEY = "selectLastRow";
  private final static String SELECT_LAST_ROW_EXTEND_KEY = "selectLastRowExtendSelection";

  /**
   * Instantiates a new extended table ui.
   */
  public ExtendedTableUI (BaseDragHandler dragSource, MouseDragHandler dragListener) {
    this.dragSource = dragSource;
    this.dragListener = dragListener;
  }

  public void setPlugin (TablePlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void installUI (JComponent c) {
    cellTable = (CellSelectionTable)c;
    // Default handlers are created only when the constructor was given none. They must exist
    // before super.installUI, which calls installListeners.
    if (null == dragSource) {
      dragSource = new DragSelectionHandler(cellTable);
    }
    if (null == dragListener) {
      dragListener = new DragGuard(cellTable);
    }
    super.installUI(c);
    if (null!=plugin) {
      plugin.install(c);
    }
    // Runs after super.installUI, once the basic action map is in place.
    remapSelectKeys();
  }
  
  @Override
  public void uninstallUI (JComponent c) {
    if (null!=plugin) {
      plugin.uninstall(c);
    }
    super.uninstallUI(c);
  }
  
  private void remapSelectKeys() {
    // Redirect the column selection actions to their corresponding row actions.
    final ActionMap actionMap  = cellTable.getActionMap();
    // Each column action is replaced by the matching row action, so Home, End and the like move
    // between rows rather than columns.
    actionMap.put(SELECT_FIRST_COLUMN_KEY, actionMap.get(SELECT_FIRST_ROW_KEY));
    actionMap.put(SELECT_FIRST_COLUMN_EXTEND_KEY, actionMap.get(SELECT_FIRST_ROW_EXTEND_KEY));
    actionMap.put(SELECT_LAST_COLUMN_KEY, actionMap.get(SELECT_LAST_ROW_KEY));
    actionMap.put(SELECT_LAST_COLUMN_EXTEND_KEY, actionMap.get(SELECT_LAST_ROW_EXTEND_KEY));
  }
  
  @Override
  protected void installListeners () {
    focusListener = createFocusListener();
    mouseInputListener = createMouseInputListener();
    
    // The tracker watches the table and any enclosing viewport so the drag source can follow
    // changes to either.
    propertyTracker = new PropertyChangeTracker(dragSource);
    propertyTracker.bindTo(cellTable);
    // The viewport is found only if the table already has one as its parent when listeners are
    // installed.
    if (cellTable.getParent() instanceof JViewport) {
      JViewport parent = (JViewport) cellTable.getParent();
      propertyTracker.bindTo(parent);
      parent.addPropertyChangeListener(propertyTracker);
    }
    propertyTracker.start();
    table.addPropertyChangeListener(propertyTracker);
    table.addFocusListener(focusListener);
    table.addMouseListener(mouseInputListener);
    table.addMouseMotionListener(mouseInputListener);
    
    table.addMouseListener(dragListener);
    table.addMouseMotionListener(dragListener);
    
    typeAheadListener = new TypeAheadListener();
    table.addKeyListener(typeAheadListener);
  }
  
  @Override
	protected void uninstallListeners() {
    table.removeFocusListener (focusListener);
    table.removeMouseListener (mouseInputListener);
    table.removeMouseMotionListener (mouseInputListener);
    table.removeKeyListener(typeAheadListener);
    table.removePropertyChangeListener(propertyTracker);
    if (cellTable.getParent() instanceof JViewport) { 
      ((JViewport) cellTable.getParent()).removePropertyChangeListener(propertyTracker);
    }
    table.removeMouseListener (dragListener);
    table.removeMouseMotionListener (dragListener);
    focusListener = null;
    mouseInputListener = null;
  }
  
  // the BasicTableUI.installDefaults installs a new DnD drop target to the
  // component, we want to try and avoid that
  @Override
  protected void installDefaults() {
    // BasicTableUI.installDefaults installs its own drop target; clearing it first and restoring
    // the saved one afterwards keeps any drop target already set on the table. The restore must
    // come after super, or the Swing default would stay.
    DropTarget tempDropTarget = table.getDropTarget();
    table.setDropTarget(null);
    super.installDefaults();
    table.setDropTarget(tempDropTarget);
  }

  
  public TablePlugin getPlugin () {
    return this.plugin;
  }
  
  @Override
  protected MouseInputListener createMouseInputListener () {
    return new MouseHandler();
  }
  
  @Override
  protected FocusListener createFocusListener () {
    return new RepaintFocusListener();
  }

  protected JTable getTable () {
    return this.table;
  }

  protected void updateSelection (int row, int col, boolean toggle, boolean extend) {
    if (null != cellTable) {
      int column = cellTable.convertColumnIndexToModel(col);
      SelectionModelGroup sm = cellTable.getCellSelectionModel();
      
      // The anchor is read before any change, so extend selects from the previous anchor; -1 means
      // there is no anchor, and the click falls back to a plain single selection.
      int anchor = sm.getSelectionModel(column).getAnchorSelectionIndex();
      
      if (table.getCellSelectionEnabled()) {
        if (toggle) {
          if (sm.isRowSelected(row, column)) {
            sm.removeSelectionIndex(row, column);
          } else {
            sm.addSelectionIndex(row, column);
          }
        } else if (extend && anchor != -1) {
          sm.setRangeSelection(anchor, row, column);
        } else {
          sm.clearAllSelections();
          sm.setSelectionIndex(row, column);
        }
      } else {
        int columnCount = table.getColumnCount();
        if (toggle) {
          if (sm.isRowSelected(row, column)) {
            for (int i=0; i<columnCount; i++) sm.removeSelectionIndex(row, i);
          } else {
            for (int i=0; i<columnCount; i++) sm.addSelectionIndex(row, i);
          }
        } else if (extend && anchor != -1) {
          for (int i=0; i<columnCount; i++) sm.setRangeSelection(anchor, row, i);
        } else {
          sm.clearAllSelections();
          for (int i=0; i<columnCount; i++) sm.setSelectionIndex(row, i);
        }
      }
    }
  }
  
  public void addActionListener (ActionListener listener) {
    dragListener.addActionListener(listener);
  }
  
  /**
   * Repaints all cells of the anchor row when the table gains or loses focus.
   */
  public class RepaintFocusListener implements FocusListener {
    private void repaintAnchorCell () {
      int nRows = table.getRowCount();
      int nCols = table.getColumnCount();
      int iRowAnchor = table.getSelectionModel().getAnchorSelectionIndex ();
      int iColAnchor = table.getColumnModel().getSelectionModel ().getAnchorSelectionIndex ();
      // Nothing is repainted unless both anchors lie inside the table, which avoids asking for
      // cell rectangles of rows or columns that no longer exist.
      if ((iRowAnchor < 0 || iRowAnchor >= nRows) || (iColAnchor < 0 || iColAnchor >= nCols))
        return;

      for (int iCol=0; iCol<nCols; iCol++) {
        Rectangle r = table.getCellRect (iRowAnchor, iCol, false);
        table.repaint (r);
      } 
    }

    public void focusGained (FocusEvent e) {
      repaintAnchorCell ();
    }

    public void focusLost (FocusEvent e) {
      repaintAnchorCell ();
    }
  }
  
  @Override
  public void paint(Graphics g, JComponent c) {
    super.paint(g, c);
    if (null != plugin) {
      plugin.paint(g, c);
    }
  }
  
  public Point getDragPoint () {
    return dragSource.getDragPoint();
  }

  class CellMatch {
    int row;
    int column;

    public CellMatch(int row, int column) {
      this.row = row;
      this.column = column;
    }
    public int getRow() {
      return row;
    }
    public int getColumn() {
      return column;
    }
  }

  /**
   * Mouse input handler for interactive usage.
   */
  public class MouseHandler extends BasicTableUI.MouseInputHandler
  {  
    private Component editorComponent;
    private boolean dragged;
    
    /**
     * Instantiates a new mouse handler.
     */
    public MouseHandler(){
      super();
    }

    /**
     * Finds the deepest editor component under the event point.
     */
    private void updateEditorComponent(MouseEvent e){
      Component editor = table.getEditorComponent();
      Point point = e.getPoint();
      Point editorPoint = SwingUtilities.convertPoint(table, point, editor);
      editorComponent = SwingUtilities.getDeepestComponentAt(editor, editorPoint.x, editorPoint.y);      
    }
    
    /**
     * Dispatches the event to the editor component.
     *
     */
    private boolean dispatchToEditor(MouseEvent e){
      if (editorComponent != null && table.isEditing()) {
        MouseEvent editorEvent = SwingUtilities.convertMouseEvent(table, e, editorComponent);
        editorComponent.dispatchEvent(editorEvent);
        return true;
      }        
      return false;
    }
    
    /**
     * Handles the selection anchor property according to the passed parameter.
     * If set to {@code true} the selection anchor will be set to adjusting. 
     *
     * @param isSet whether the table is adjusting
     */
    public void setSelectionAnchor(boolean isSet){
      cellTable.setAdjusting(isSet);
    }
    
    /**
     * Returns {@code true} if the event should be ignored,
     * {@code false} otherwise. In case of a disabled table,
     * all events are ignored. 
     *
     * @param e the MouseEvent to be tested
     * @return true, if is ignored
     */
    private boolean isIgnored (MouseEvent e)
    {
      return e.isConsumed () || ! table.isEnabled ();
    }        
    
    /**
     * Handles mouse click events.
     * 
     * @param e The event to be handled
     */
    void handleMousePress (MouseEvent e) 
    {
      if (isIgnored (e)) return;

      Point point = e.getPoint();
      int row = table.rowAtPoint( point );
      int column = table.columnAtPoint( point );

      if (column != -1 && row != -1 ) {
        
        if (table.editCellAt(row, column, e)) {          
          // Pressing inside a multi-row selection is not passed to the editor, so the press can go
          // on to change the selection instead.
          if(isPointSelected(point) && table.getSelectedRowCount() > 1 ) {
            // Dont dispatch it to the editor if one wants to decellect a row
            return;
          }          
          updateEditorComponent(e);
          dispatchToEditor(e);
        } else {
          if ( table.isRequestFocusEnabled () )  
            table.requestFocus();
        }

        // Check if cell can be selected
        CellEditor ce = table.getCellEditor ();
        if (ce == null || ce.shouldSelectCell (e)){
          // If mouse is pressed then toggle selection anchor
          boolean togglSelAnchor = (e.getID () == MouseEvent.MOUSE_PRESSED);
          setSelectionAnchor(togglSelAnchor);
          
          boolean popupTrigger = e.isPopupTrigger();
          // A release always updates the selection, while a press does so only for a popup trigger
          // when popup selection is not deferred.
          if (false == togglSelAnchor) {
            updateSelectionForEvent (e);
          } else if (false==InputEvents.isPopupSelectionDeferred() && true == popupTrigger) {
            updateSelectionForEvent(e);
          }
        }
      }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicTableUI.MouseInputHandler#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(final MouseEvent e) {
      // Is the event already consumed by another listener
      if (e.isConsumed())
        return;
      handleMousePress(e);
    }
    
    /* 
     * Overrides mouseDragged in BasicTableUI.MouseInputHandler.
     * 
     * Dragging over an unselected cell selects only that cell, unless the
     * multi-select modifier or shift is held or the point is a cell hotspot.
     * 
     * (non-Javadoc)
     * @see javax.swing.event.MouseInputAdapter#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {
      if (!table.isEnabled())
        return;
      dragged = true;
      Point p = e.getPoint();
      int row = table.rowAtPoint (p);
      int column = table.columnAtPoint (p);
      if (true == cellTable.getAutoscrolls ()) {
        // Scrolling is skipped when the point is outside any cell, where row or column is -1.
        Rectangle cellRect = cellTable.getCellRect (row, column, false);
        if (cellRect != null && column != -1 && row != -1) {
          cellTable.scrollRectToVisible (cellRect);
        }
      }
      
      boolean isSelected = isPointSelected(p);
      
      // Drags over a cell hotspot do not change the selection.
      if (-1 != row && -1 != column && !isSelected && !InputEvents.isMultiSelectDown(e)
          && !e.isShiftDown() && !cellTable.isInCellHotspot(e.getPoint())) {
         table.changeSelection(row, column, false, false);
      }
    }
    
    /* 
     * public mouseReleased
     * is overriden from mouseReleased in javax.swing.BasicTableUI.MouseInputHandler.
     * 
     * This implementation is different from the default in that popup menu
     * requests do not cause a selection to occur while the item is already
     * selected.  This prevents multiple selections from being undone when only
     * a popup menu is desired.
     * (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicTableUI.MouseInputHandler#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e){

      if(isIgnored(e))
        return;

      // With select-on-release, a release ending a drag is dropped and the dragged flag is reset,
      // so a drag never also selects as a click would.
      if (true == InputEvents.isSelectOnRelease()) {
        if (true == dragged) {
          dragged = false;
          return;
        }
        handleMousePress(e);
        return;
      }
      
      // The editor component found on the press is released here so a later event cannot reach a
      // stale editor.
      dispatchToEditor(e);
      editorComponent = null;
      Point point = e.getPoint();
      int row = table.rowAtPoint(point);
      int column = table.columnAtPoint(point);
           
      // If the row is already selected, the popup menu could be done without
      // the selection occuring twice.
      boolean isSelected = isPointSelected(point);
      
      // No selection is made while the plugin reports it is busy.
      if (-1 != row && -1 != column && (null == plugin || !plugin.isBusy())) {
        // A popup trigger over a selected point keeps the current multiple selection.
        if (!e.isPopupTrigger() || !isSelected) {
          handleMousePress(e);
        }
      }
    }
    
    /**
     * Checks if a particular point (MouseEvents coordinates x,y) is a selected
     * item in the table.
     *
     * @param point Point to be tested.
     * @return true if this point corresponds to a selected location
     */
    private boolean isPointSelected (Point point) {
      int row = table.rowAtPoint (point);
      int column = table.columnAtPoint (point);
      boolean isSelected = false;
      if (table.getCellSelectionEnabled()) {
        isSelected = table.isCellSelected(row,column);
      } else {
        isSelected = table.isRowSelected(row);
      }
      
      return isSelected;
    }
    
    /**
     * Updates the selection for the event.
     *
     * @param e the MouseEvent that occured
     */
    private void updateSelectionForEvent (MouseEvent e) {
      Point point = e.getPoint ();
      int row = table.rowAtPoint (point);
      int column = table.columnAtPoint (point);
      
      //Determine whether to add to the selection. Handles MetaMaskBit (Command for Mac, Ctrl for Win)
      boolean shouldToggle = InputEvents.isMultiSelectDown(e);
      
      //Determine whether to extend the selection
      boolean shouldExtend = e.isShiftDown();
      
      // A popup trigger on a selected cell keeps the current selection
      if (!(e.isPopupTrigger() && isPointSelected(point))) { 
        // Toggle takes priority: with both the multi-select modifier and shift held, the click
        // toggles and does not extend.
        table.changeSelection(row, column, shouldToggle, (!shouldToggle && shouldExtend));          
      }
    }
  }    

  /**
   * The type ahead listener listens for key input, checks if the prefix matches a cells
   * contents and then selects this cell.
   * 
   */
  private class TypeAheadListener implements KeyListener {
    
    private long timeout;
    private String lastPrefix;
    private String typedPrefix;
    private long lastKeyTime;
    
    public TypeAheadListener () {
      this.timeout = 1000;
      this.lastPrefix = "";
      this.typedPrefix = "";
      this.lastKeyTime = 0;
    }


    public void keyPressed(KeyEvent e) {
      // not needed 
    }

    public void keyReleased(KeyEvent e) {
      // not needed
    }

    public void keyTyped (KeyEvent e) {
      if (null == table || 0 >= table.getRowCount () || !table.hasFocus() || !table.isEnabled()) {
        return;
      }
      if (e.isAltDown() || e.isControlDown() || e.isMetaDown()) {
        return;
      }
      final int mode = cellTable.getMode();
      // first check for ignored column
      int col = -1;
      boolean incrementLoop = false;
      if(-1 == mode) {
        incrementLoop = true;
        col = cellTable.getSelectedColumn();
      }
      boolean validRow = true;
      char c = e.getKeyChar();
      long time = e.getWhen();
      int i = table.getSelectionModel().getLeadSelectionIndex();
      
      boolean startScan = false;
      // Keys typed less than a second apart extend the prefix; a slower key starts a new prefix
      // and moves the scan on by one cell.
      if (time - lastKeyTime < timeout) {
        typedPrefix += c;
        // Repeating the same single character cycles through the matches for that character
        // instead of searching for a doubled prefix such as "aa".
        if ((lastPrefix.length() == 1) && (c == lastPrefix.charAt(0))) {
            startScan = true;
        } else {
            lastPrefix = typedPrefix;
        }
      } else {
          startScan = true;
          typedPrefix = "" + c;
          lastPrefix = typedPrefix;
      }
      lastKeyTime = time;

      if (startScan == true) {
        // In all-cells mode (mode -1) the scan steps to the next column of the lead row;
        // otherwise, or past the last column, it wraps to column 0 of the next row.
        if(incrementLoop && col < cellTable.getColumnCount()-1) {
          col++;
        } else {
            col = 0;
            i++;
        }
      }

      // With no usable lead row the search starts at row 0, and validRow stops the second,
      // from-the-top search below from repeating the same scan.
      if(i < 0 || i >= table.getRowCount()) {
        validRow = false;
        i = 0;
      }
      
      if(col < 0 || col >= table.getColumnCount()) {
        col = 0;
      }
      
      CellMatch match = findMatch(lastPrefix, i, col, Position.Bias.Forward);
      int row = match.getRow();
      col = match.getColumn();
      // Column -1 means a whole-row match in a fixed mode column, which selects only that row; a
      // real column means a match in all-cells mode.
      if(row != -1 && col == -1) {
        table.getSelectionModel().setSelectionInterval(row,row);
        // highlight the match
        scrollToRow(row);
      } else if(col != -1) {
        cellTable.addCellSelection(row, col);
        // highlight the match
        scrollToRow(row);
      } else if(validRow) {
        match = findMatch(lastPrefix, 0, 0, Position.Bias.Forward);
        row = match.getRow();
        col = match.getColumn();
        if(row != -1 && col == -1) {
          table.getSelectionModel().setSelectionInterval(row,row);
          scrollToRow(row);
        } else if(col != -1) {
          cellTable.addCellSelection(row, col);
          scrollToRow(row);
        }
      }
    }

    /**
     * Finds the first cell, starting at the given row and column, whose value
     * starts with the given prefix, ignoring case.
     * 
     * @param prefix the prefix to look for
     * @param startingRow the row to start at
     * @param startingCol the column to start at in the first row
     * @param bias the search direction
     * @return the matching cell, or -1 for both row and column if none matches
     */
    public CellMatch findMatch (String prefix, int startingRow, int startingCol,
        Position.Bias bias) {
      int max = table.getRowCount();

      if (prefix == null) {
        throw new IllegalArgumentException();
      }
      // startingRow must lie within 0 to rowCount - 1, because the loop ends only when psn comes
      // back to it.
      if( startingRow < 0 || startingRow >= max) {
        throw new IllegalArgumentException();
      }

      int psn = startingRow;
      int valueCol = startingCol;
      
      // search backward?
      boolean backward = (bias != Position.Bias.Forward);

      prefix = prefix.toUpperCase();
      int mode = cellTable.getMode();
      
      do {
        int row = psn;
        // A mode other than -1 is read as the single model column to search; -1 searches every
        // model column of each row.
        if(mode != -1 ) {

          Object valueObject = table.getModel().getValueAt(row, mode);
          // String.valueOf never returns null, and turns a null cell into the text "null", which
          // can match a typed prefix.
          String value = String.valueOf(valueObject);
          if(null != value && value.toUpperCase().startsWith(prefix)) {
            return new CellMatch(row, -1);
          }
        } else {
          int totalColumns = table.getModel().getColumnCount();
          for (int col = valueCol; col < totalColumns; col++) {
            Object valueObject = table.getModel().getValueAt(row, col);
            String value = String.valueOf(valueObject);
            if(null != value && value.toUpperCase().startsWith(prefix)) {
              return new CellMatch(row, col);
            }
          }
          // Only the first row scanned starts at startingCol; every later row starts at column 0.
          valueCol=0;
        }

        // need to bounds check the psn so that we
        // don't have it exceed the end of the buffer
        // and then roll around if necessary.
        psn = (psn + (backward ? -1 : 1) + max) % max;
        
      } while (psn != startingRow);

      return new CellMatch(-1, -1);
    }

    public void scrollToRow (int row) {
      int rowHeight = table.getRowHeight();
      int rowY = rowHeight * row;
      Rectangle viewRect = table.getVisibleRect();
      
      // Scrolling happens only when the row is not fully visible, and then puts it near the middle
      // of the view. The position assumes every row has the same height.
      if (rowY < viewRect.getY() || viewRect.getY() + viewRect.getHeight() < rowY + rowHeight) {
        Rectangle newView = new Rectangle((int)viewRect.getX(), rowY - viewRect.height / 2, (int)viewRect.getWidth(), viewRect.height);
        table.scrollRectToVisible(newView);
      }
    }
  }
  
  /**
   * Class that extends the {@link BaseDragHandler} the implements the drag & drop selection
   * behavior.
   */
  public static class DragSelectionHandler extends BaseDragHandler {
    
    protected final CellSelectionTable table;
    private int rowTempSel = -1;
    private int colTempSel = -1;
    
    public DragSelectionHandler (CellSelectionTable table) {
      this.table = table;
    }
    
    @Override
    protected void dragStarted (JComponent c) {
      // base drag started
    }
        
    @Override
    protected void dragEnded (JComponent c) {
      flushPendingSelection();
      // base drag ended
    }
    
    @Override
    protected void dragCanceled (JComponent c) {
      flushPendingSelection();
      // base drag canceled
    }
    
    private void flushPendingSelection() {
      // A pending cell takes priority over a pending row; the row is deselected only while its
      // index is still inside the table.
      if (-1 != colTempSel) {
        table.deselectCell(rowTempSel, colTempSel);
        colTempSel = -1;
      }
      else if (-1 < rowTempSel && table.getRowCount() > rowTempSel) {
        try {
        	table.removeRowSelectionInterval (rowTempSel, rowTempSel);
        } catch (IllegalArgumentException e) {
          AppLogger.log(" IllegalArgumentException when deselect occur during D&D", LogLevel.ERROR, false);
        }
        
      }
      // Reset in every case so the same temporary selection is never flushed twice.
      rowTempSel = -1;
    }
    
    private void selectAtPoint (Point point) {

      int nRow = table.rowAtPoint(point);      
      table.setAdjusting(false);
      
      if (true == table.getCellSelectionEnabled()) {
        int nCol = table.columnAtPoint(point);
        if (table.getActive()) {
          // don't do anything if the cell is already selected and the pointer is over it
          if (false == table.isCellSelected (nRow, nCol)) {
            // Moving to a different cell first clears the cell picked up earlier by the drag, so
            // only one temporary cell stays selected at a time.
            if ((nRow != rowTempSel) || (nCol != colTempSel)) {
              flushPendingSelection();
            }
            rowTempSel = nRow;
            colTempSel = nCol;
            
            // select the cell the pointer is over
            table.selectCell(nRow,nCol);
          }          
        }
        else {
          table.addCellSelection(nRow,nCol);
          
        }
      }
      else {
        if (table.getActive()) {
          // don't do anything if the row is already selected and the pointer is over it
          if (false==table.isRowSelected (nRow)) {
            // Same for rows: the earlier temporary row is removed before the new one is added.
            if (nRow != rowTempSel) {
              flushPendingSelection();
            }
            rowTempSel = nRow;
            // Points below the last row give -1, which is recorded and never selected.
            if (nRow >= 0) {
              table.addRowSelectionInterval (nRow, nRow);
            }
          }
        }
        else {
          // row not selected during drag: deselect all and select this one only
          if (nRow >= 0) {
            table.setRowSelectionInterval (nRow, nRow);
          }
        }
      }
        
    }
    
    @Override
    protected void dragMoved (JComponent dragSource, Point point ) {
      selectAtPoint( point );
      // Tables inside the viewport lose their selection when the drag moves over empty space.
      if (dragSource != null && dragSource instanceof JViewport ) {
        Component[] c = ((JViewport)dragSource).getComponents();
        for (int i = 0; i<c.length; i++) {
          if (c[i] != null && c[i] instanceof JTable) {
            clearIfOutside((JTable)c[i], point);
          }
        }
      }
    }
    
    /**
     * Clears the selection of the given table if the point lies outside of
     * its cells.
     */
    private void clearIfOutside(JTable table, Point p) {
      int r = table.rowAtPoint(p);
      int c = table.columnAtPoint(p);
      if ((r < 0) || (c < 0)) table.clearSelection();
    }
    
  }
  
  /**
   * class that implements the guard class that should only engage when the table is setup
   * to support drag & drop selections.
   */
  public static class DragGuard extends MouseDragHandler {
    
    protected final CellSelectionTable table;
    
    public DragGuard(CellSelectionTable table) {
      this.table = table;
    }
    
    @Override
    protected boolean canStartDrag(MouseEvent e) {
      // A drag also needs drag to be enabled on the table and the point to lie outside a cell
      // hotspot, so hotspot clicks stay ordinary clicks.
      if (false == super.canStartDrag(e)) {
        return false;
      }
      if (false == table.getDragEnabled()) {
        return false;
      }
      if (table.isInCellHotspot (e.getPoint())) {
        return false;
      }
      return true;
    }
    
  }
  
}
