/*
 * Replaces a skinned table with one that tracks selection per cell in a SelectionModelGroup, kept
 * alongside the JTable row and column selection models. It also adds rubber-band window selection,
 * viewport focus and click handling, popup menus and teardown. A table is built by create or the
 * SkinAPI constructor, which makes it the parent viewport's view through attachTo. initialize then
 * installs a fresh cell model, a TablePlugin, the ExtendedTableUI and the viewport listeners, in
 * that order. changeSelection keeps the three models in step. During a drag, startWindowSelection,
 * updateWindowSelection and endWindowSelection must run in that order, sharing the drag bounds,
 * the anchor fields and the windowSelection snapshot. dispose removes the listeners and UI it
 * installed.
 */
package qnext.external.services.table.selection;

import com.qnext.skin.ComponentTable;
import com.qnext.skin.FrameComponent;
import com.qnext.skin.FrameTable;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.platform.input.util.InputEvents;
import qnext.external.services.gui.shortkeys.Disposable;
import qnext.external.services.logging.AppLogger;
import qnext.external.services.swing.table.CellSelectionListener;
import qnext.external.services.swing.table.TablePlugin;
import qnext.external.services.swing.table.drag.BaseDragHandler;
import qnext.external.services.swing.table.drag.ClickAware;
import qnext.external.services.swing.table.drag.MouseDragHandler;
import qnext.external.services.swing.table.drag.PropertyChangeTracker;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.dialog.PopupMenuHandler;
import qnext.external.services.ui.dialog.SkinContext;
import qnext.services.api.SkinAPI;

/**
 * Selection is held in three places: the row ListSelectionModel, the column model's selection
 * model and the SelectionModelGroup. isCellSelected reads the group only while cell selection is
 * enabled, and reads the row model otherwise.
 */
public class CellSelectionTable extends InstanceTable implements CellSelectionListener, ClickAware, Disposable, qnext.external.services.common.gui.table.cellselection.SkinnableTable {
   
    /**
     * Set only by installBinding, and removed from the table and viewport in dispose.
     */
    private PropertyChangeTracker bindingListener;
    protected SelectionModelGroup selectionModel;
    protected TablePlugin plugin;
    /**
     * Created only when installViewportListeners finds the table inside a JViewport, so it may
     * stay null.
     */
    protected FocusClickListener viewportClickListener;
    private MouseMotionListener dragListener;
    private PopupMenuHandler popupHandler;
    private PopupListener popupListener;
    
    /**
     * True from startWindowSelection until endWindowSelection. While it is set,
     * updateCellSelection ignores a Shift-extend that has no toggle, so the rubber band's cells
     * are not overwritten.
     */
    private boolean dragging;
    /**
     * Columns whose whole area counts as a hotspot in isInCellHotspot; null means no such columns.
     */
    private int[] excludedColumns;
    /**
     * Fixed corner for Shift-extended cell ranges. Only a plain, non-extending cell click sets it,
     * so before any click it is (0,0).
     */
    private int anchorRow;
    private int anchorColumn;
    /**
     * -1 in these four bounds means no window has been applied yet. updateWindowSelection treats
     * that as a first entry.
     */
    private int dragStartRow;
    private int dragEndRow;
    private int dragStartColumn;
    private int dragEndColumn;
    
    /**
     * Raw set of Cell objects holding the selection that existed when a Shift or Ctrl drag began.
     * In row mode rows are stored as column 0. It is created in initialize, so it is null before
     * that.
     */
    private Set windowSelection;
    private boolean active = true;
    private static boolean debugLog = false;
    private Object clientData;
    protected int mode;
    
    /**
     * Uses the model's row count and throws when the model has no rows.
     */
    public static final void scrollToLastRow(JTable table) {
        if (null == table) throw new IllegalArgumentException("Table is null!");
        int lastRow = table.getModel().getRowCount() - 1;
        if (lastRow < 0) throw new IllegalArgumentException("No rows in the table!");
        scrollToRect(table, getFullRowRect(table, lastRow));
    }
    public static final Rectangle getFullRowRect(JTable table, int row) {
        if (null == table) throw new IllegalArgumentException("Table is null!");
        if (row >= table.getModel().getRowCount()) throw new IllegalArgumentException("No such row!");
        // Only the y and height of this rectangle are kept; x and width are replaced below so it
        // spans the table between its insets. With width 300 and left and right insets of 2, x
        // becomes 2 and width 296.
        Rectangle rect = table.getCellRect(row, -1, true);
        Insets insets = table.getInsets();
        rect.x = insets.left;
        rect.width = table.getWidth() - insets.left - insets.right;
        return rect;
    }
    public static void scrollToRect(JComponent component, Rectangle requested) {
        if (null == component) throw new IllegalArgumentException("JComponent is null!");
        if (null == requested) throw new IllegalArgumentException("Rectangle is null!");
        // Only the vertical extent is honoured; the requested x and width are ignored.
        scrollVertically(component, requested.y, requested.y+requested.height);
    }
    private static void scrollVertically(JComponent component, int start, int end) {
        if (null == component) throw new IllegalArgumentException("JComponent is null!");
        if (start > end) throw new IllegalArgumentException("Rectangle height is less than 0");
        Rectangle visible = component.getVisibleRect();
        // Nothing scrolls if the span is already fully visible. Otherwise the visible rectangle
        // keeps its x and width and moves to the span. For example, visible 0..200 with a request
        // of 250..268 asks to show y=250, height 18.
        if (visible.y <= start && visible.y + visible.height >= end) return;
        visible.y = start;
        visible.height = end-start;
        component.scrollRectToVisible(visible);
    }
    public CellSelectionTable(SkinAPI skinAPI, InstanceTable parent) {
        // The parent must sit in a JViewport, because attachTo casts its parent. After attachTo
        // this table is the view, so a later initDefault or install finds the viewport and
        // installs its UI and listeners.
        this(skinAPI.getUtility().getSkin(), (ComponentTable) (Object) parent.getComponentTemplate(), new FrameTable(), parent.getInsets());
        CellSelectionTable.attachTo(parent, this);
    }
    public CellSelectionTable(Skin skin, ComponentTable tableComponent, FrameTable frameTable, Insets insets) {
        super(skin, tableComponent, frameTable, insets);
    }
    public CellSelectionTable(SkinFrame frame, ComponentTable tableComponent, FrameTable frameTable, Insets insets) {
        super(frame, tableComponent, frameTable, insets);
    }
    public void install(BaseDragHandler canvas, MouseDragHandler dragger) {
        // Either this or initDefault must run before selection methods are used; both create the
        // cell model, plugin, UI and window-selection set.
        initialize(canvas, dragger);
    }
    public void initDefault() {
        initialize(null, null);
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public boolean getActive() {
        return active;
    }
    public void setPopupHandler(PopupMenuHandler handler) {
        // Clearing the handler removes the listener. Setting a handler when none was set creates
        // and installs one. Swapping one non-null handler for another keeps the existing listener,
        // which reads popupHandler each time it shows the popup.
        if (null == handler && null != popupListener) {
            popupListener.uninstall();
            popupListener = null;
        }
        popupHandler = handler;
        if (null != handler && null == popupListener) {
            popupListener = new PopupListener();
            popupListener.install();
        }
    }
    public PopupMenuHandler getPopupHandler() {
        return popupHandler;
    }
    /*
     * VIEW & VIEWPORT INITIALIZATION
     * Initialization of separate UI classes for view and port 
     * with cross-linking them together through the table plugin.
     *
     * The viewport UI and listeners are only installed when this
     * table already is the view of an enclosing JViewport.
     */
    protected void initialize(BaseDragHandler canvas, MouseDragHandler dragger) {
        // Setup SelectionModel
        this.resetSelectionModel();
        // install table plugin
        plugin = new TablePlugin(this);
        // The plugin must exist before this UI and the viewport UI, because both receive it.
        // windowSelection is created last and must exist before a Shift or Ctrl window drag
        // starts.
        ExtendedTableUI tableUI = new ExtendedTableUI(canvas, dragger);
        tableUI.setPlugin(plugin);
        this.setUI(tableUI);
        // install ui on the viewport
        installViewportListeners();
        windowSelection = new HashSet();
    }
    /*
     * ATTACH TO INSTANCE TABLE
     * Static method that puts an instance of this class in place of
     * its original InstanceTable object as the view of the enclosing viewport.
     */
    public static CellSelectionTable attachTo(InstanceTable source, CellSelectionTable target) {
        ((JViewport) source.getParent()).setView(target);
        // setView makes the target the viewport's child, so the target's getParent is the viewport
        // from here on.
        target.setFocusable(true);
        // disable auto edit
        target.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // copy frame component attributes
        FrameComponent targetComp = target.getFrameComponent();
        // Only tag, ID, text and tooltip are carried over from the replaced table's frame
        // component.
        FrameComponent sourceComp = source.getFrameComponent();
        targetComp.setTag(sourceComp.getTag());
        targetComp.setID(sourceComp.getID());
        targetComp.setText(sourceComp.getText());
        targetComp.setToolTip(sourceComp.getToolTip());
        return target;
    }
    /*
     * GRID STYLE
     */
    public void applyGridStyle() {
        // Grid lines and spacing are off, and rows get a fixed height of 18 pixels.
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(18);
    }
    
    /*
     * UI
     * Hook called by JTable when UI is installed.
     * UI for this table has been installed in initialize method.
     */
    @Override
    public void updateUI() {
        // Once the ExtendedTableUI from initialize is installed, a look-and-feel refresh does not
        // replace it; before that, and after dispose sets the UI to null, the normal JTable UI is
        // installed.
        if (false == (getUI() instanceof ExtendedTableUI))
            super.updateUI();
    }
    /*
     * PORT CLICK LISTENER
     * The click listener requests focus for the table on press
     * and clears the selection on release where appropriate.
     */
    public void installViewportListeners() {
        // Does nothing unless the table is already a viewport's view. Each call that finds a
        // viewport adds another click and drag listener to it.
        Container parent = getParent();
        if (parent instanceof JViewport) {
            JViewport viewport = (JViewport)parent;
            viewport.setUI(new ViewportSelectionUI(plugin));
            viewportClickListener = new FocusClickListener();
            dragListener = new ClearOnDragListener();
            viewport.addMouseListener(viewportClickListener);
            viewport.addMouseMotionListener(dragListener);
        }
    }
    /*
     * BINDING LISTENER
     * Enables a binding which listens to the table and its
     * viewport for property changes.
     */
    public void installBinding(BaseDragHandler canvas) {
        Container parent = getParent();
        if (parent instanceof JViewport) {
            JViewport viewport = (JViewport)parent;
            // The tracker is bound to both components and also registered on both as a property
            // listener, and dispose unregisters it from both.
            bindingListener = new PropertyChangeTracker(canvas);
            bindingListener.bindTo(this);
            bindingListener.bindTo(viewport);
            bindingListener.start();
            // attach the binding to the table (for table property changes)
            this.addPropertyChangeListener(bindingListener);
            viewport.addPropertyChangeListener(bindingListener);
        }
    }
    public void resetSelectionModel() {
        // Each reset creates an empty group, so any existing cell selection is dropped.
        this.setCellSelectionModel(new SelectionModelGroup());
    }
    public void setCellSelectionModel(SelectionModelGroup newModel) {
        if (newModel == null) throw new IllegalArgumentException("Cannot set a null KTableSelectionModel");
        SelectionModelGroup oldModel = selectionModel;
        selectionModel = newModel;
        // The group is given the current table model. The old group stops receiving property
        // changes and the new one starts. Because it is registered before the event fires, the new
        // group also receives this tableSelectionModel change.
        newModel.setTableModel(getModel());
        // remove property listener
        if (null != oldModel) this.removePropertyChangeListener(oldModel);
        // install property listener
        this.addPropertyChangeListener(newModel);
        firePropertyChange("tableSelectionModel", (Object) oldModel, (Object) newModel);
    }
    public SelectionModelGroup getCellSelectionModel() {
        return selectionModel;
    }
    /*
     * SELECTION (OVERRIDES)
     * 
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        // currentlySelected is read before any model changes, so all three updates decide add
        // versus remove from the same starting state. The updates run in order: column model, cell
        // group, then row model.
        ListSelectionModel rowSelect = this.getSelectionModel();
        ListSelectionModel colSelect = this.getColumnModel().getSelectionModel();
        boolean currentlySelected    = this.isCellSelected(row, column);
        // Update column selection
        this.updateRowSelection(colSelect, column, toggle, extend, currentlySelected);
        // Update cell selection
        if (true == this.getCellSelectionEnabled()) {
            this.updateCellSelection(this.getCellSelectionModel(), row, column, toggle, extend, currentlySelected);
        }
        // Update row selection (parent override)
        this.updateRowSelection(rowSelect, row, toggle, extend, currentlySelected);
        // Scroll to the changed cell
        if (this.getAutoscrolls()) {
            Rectangle cellRect = this.getCellRect(row, column, false);
            if (cellRect != null) {
                this.scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Applies one click to a single list model. Plain click: select only the index. Ctrl: flip the
     * index. Shift: extend from the anchor to the index. Ctrl+Shift: move lead and anchor.
     * setAdjusting brackets the multi-step cases so listeners can treat them as one change.
     */
    private void updateRowSelection(ListSelectionModel select, int row, boolean toggle, boolean extend, boolean alreadySelected) {
        if (extend) {
            if (toggle) {
                if (false == alreadySelected) {
                    select.setLeadSelectionIndex(row);
                }
                else{
                    // The anchor is moved to the current lead for the moment the lead is set, then
                    // restored, and finally set to the clicked index.
                    int actualAnchorRow = select.getLeadSelectionIndex();
                    int oldAnchorRow = select.getAnchorSelectionIndex();
                    this.setAdjusting(true);
                    select.setAnchorSelectionIndex(actualAnchorRow);
                    select.setLeadSelectionIndex(row);
                    select.setAnchorSelectionIndex(oldAnchorRow);
                    this.setAdjusting(false);
                }
                select.setAnchorSelectionIndex(row);
            }
            else{
                // With the standard DefaultListSelectionModel, re-selecting only the old anchor
                // and then setting the lead selects the whole range. For example, anchor 3 and a
                // click on 7 select 3..7.
                int oldAnchorRow = select.getAnchorSelectionIndex();
                this.setAdjusting(true);
                select.clearSelection();
                select.setSelectionInterval(oldAnchorRow, oldAnchorRow);
                select.setLeadSelectionIndex(row);
                this.setAdjusting(false);
            }
        }
        else {
            this.setAdjusting(true);
            // The anchor is set before the change, so a later Shift-click extends from this index.
            select.setAnchorSelectionIndex(row);
            if (toggle) {
                if (alreadySelected)
                    select.removeSelectionInterval(row, row);
                else
                    select.addSelectionInterval(row, row);
            }
            else{
                select.setSelectionInterval(row, row);
            }
            this.setAdjusting(false);
        }
    }
    /**
     * Mirrors updateRowSelection for the cell group. Ctrl+Shift only moves the group's anchor.
     * Shift rebuilds the range from the anchorRow and anchorColumn fields, and does nothing while
     * a window drag is running. A plain or Ctrl click changes one cell and sets the anchor fields.
     */
    private void updateCellSelection(SelectionModelGroup cellSelect, int row, int column, boolean toggle, boolean extend, boolean alreadySelected) {
        if (extend) {
            if (toggle) {
                cellSelect.setAnchorIndex(row, column);
            }
            else if (!dragging) {
                cellSelect.clearAllSelections();
                // If the clicked cell was already selected the range is added, otherwise it is
                // set. In both cases every other cell was cleared just before.
                if (alreadySelected)
                    cellSelect.addSelectionAcrossColumns(anchorRow, anchorColumn, row, column);
                else
                    cellSelect.setSelectionAcrossColumns(anchorRow, anchorColumn, row, column);

                cellSelect.setAnchorIndex(row, column);
            }
        }
        else {
            cellSelect.setAdjusting(true);
            if (toggle) {
                if (alreadySelected)
                    cellSelect.removeSelectionIndex(row, column);
                else
                    cellSelect.addSelectionIndex(row, column);
            }
            else {
                cellSelect.clearAllSelections();
                cellSelect.setSelectionIndex(row, column);
            }
            anchorRow = row;
            anchorColumn = column;
            cellSelect.setAdjusting(false);
        }
    }
    @Override
    public boolean isCellSelected(int row, int column) {
        // Only negative indexes are rejected; upper bounds against the row and column counts are
        // not checked here.
        if (false == this.isValidCell(row, column)) {
            return false;
        }
        else if (this.getCellSelectionEnabled()) {
            return this.selectionModel.isRowSelected(row, column);
        }
        else {
            return this.isRowSelected(row);
        }
    }
    /*
     * SELECTION (NEW)
     */
    public boolean selectCell(int row, int column) {
        // Changes only the cell group; the JTable row and column models are untouched. Returns
        // true for any non-negative cell, whether or not it was already selected.
        boolean didSelect = false;
        if (this.isValidCell(row, column)) {
            selectionModel.addSelectionIndex(row, column);
            didSelect = true;
        }
        return didSelect;
    }
    public boolean selectOnlyCell(int row, int column) {
        boolean didSelect = false;
        if (this.isValidCell(row, column)) {
            // clearSelection empties both the JTable models and the cell group, so exactly one
            // cell remains selected.
            this.clearSelection();
            selectionModel.addSelectionIndex(row, column);
            didSelect = true;
        }
        return didSelect;
    }
    public boolean addCellSelection(int row, int column) {
        boolean didSelect = false;
        // Returns false if the cell is already selected. Otherwise changeSelection runs as a plain
        // click, which also moves the row and column selection and the anchor fields to this cell.
        if (this.isValidCell(row, column) && false == this.isCellSelected(row, column)) {
            this.selectOnlyCell(row, column);
            this.changeSelection(row, column, false, false);
            didSelect = true;
        }
        return didSelect;
    }
    /*
     * Select entire row;
     */
    public boolean selectRow(int row) {
        boolean didSelect = false;
        if (this.isValidRow(row)) {
            // The JTable models and the group are cleared first. Then each column of the row is
            // put into the group with setSelectionIndex.
            this.clearSelection();
            int last = this.getColumnCount();
            for (int column=0; column<last; column++)
                selectionModel.setSelectionIndex(row, column);
            didSelect = true;
        }
        return didSelect;
    }
    /*
     * Return IDX of first selected column;
     * -1 is returned if none of the columns is selected;
     */
    @Override
    public int getSelectedColumn() {
        // Scans row by row, so it returns the column of the first selected cell in the lowest row,
        // not the lowest selected column. With (0,3) and (1,1) selected it returns 3. The cost is
        // rows times columns.
        int row=0, column=0;
        int rowCount = this.getRowCount();
        int columnCount = this.getColumnCount();
        for (row=0; row<rowCount; row++) {
            for (column=0; column<columnCount; column++) {
                if (this.isCellSelected(row, column))
                    return column;
            }
        }
        return -1;
    }
    /*
     * SELECT ALL
     */
    @Override
    public void selectAll() {
        // The group gets the full rows-by-columns range, then JTable selects all rows and columns.
        selectionModel.selectRange(this.getRowCount(), this.getColumnCount());
        super.selectAll();
    }
    /*
     * CLEAR SELECTION
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        // selectionModel is null until resetSelectionModel runs, so this check lets the method run
        // before initialize.
        if (null != selectionModel) selectionModel.clearAllSelections();
    }
    /*
     * DESELECTION
     */
    public boolean deselectCell(int row, int column) {
        // Returns true for any non-negative cell, even one that was not selected.
        boolean didSelect = false;
        if (this.isValidCell(row, column)) {
            selectionModel.removeSelectionIndex(row, column);
            didSelect = true;
        }
        return didSelect;
    }
    /*
     * VALID CELL & ROW
     */
    private boolean isValidCell(int row, int column) {
        return (-1 < row && -1 < column);
    }
    private boolean isValidRow(int row) {
        return this.isValidCell(row, 0);
    }
    /*
     * CLASSIFY POINT
     * Returns true when the point lies in an excluded column or outside
     * the rendered content (text and icon) of its cell.
     */
    public boolean isInCellHotspot(Point location) {
        // A disabled table reports no hotspot. The row comes from dividing y by the row height, so
        // y=40 with 18-pixel rows gives row 2.
        if (false == this.isEnabled()) return false;
        int row = location.y / this.getRowHeight();
        int column = this.columnAtPoint(location);
        if (null != excludedColumns) {
            for (int c=0; c<excludedColumns.length; c++) {
                if (excludedColumns[c] == column) return true;
            }
        }        
        // Get value at cell coordinates
        Object value = this.getValueAt(row, column);
        // Get cell renderer real quick for icon and insets
        TableCellRenderer renderer = this.getCellRenderer(row, column);
        // The renderer is asked for its unselected, unfocused form, and its preferred size is
        // taken as the size of the drawn content.
        Component cell = renderer.getTableCellRendererComponent(this, value, false, false, row, column);
        Dimension size = cell.getPreferredSize();
        // Get cell bounds
        Rectangle rect = this.getCellRect(row, column, true);
        // Translate mouse cursor position to cell space
        Point point = new Point();
        // From here on the point is relative to the cell's top-left corner.
        point.x = location.x - rect.x;
        point.y = location.y - rect.y;
        boolean inHotspot = false;
        // Default cell values
        boolean alignRight  = false;
        boolean alignCenter = false;
        int iconWidth  = 0;
        int iconHeight = 0;
        int iconGap    = 0;
        Insets iconInsets = new Insets(0, 0, 0 , 0); 
        // Text alignment plus icon, insets and gap
        if (cell instanceof JLabel) {
            JLabel label = (JLabel) cell;
            // Only a JLabel renderer changes the defaults; any other component is measured as
            // left-aligned with no icon.
            if (SwingConstants.RIGHT == label.getHorizontalAlignment()) {
                alignRight = true;
            }
            else if (SwingConstants.CENTER == label.getHorizontalAlignment()) {
                alignCenter = true;
                if (null != label.getIcon()) {
                    iconWidth  = label.getIcon().getIconWidth();
                    iconHeight = label.getIcon().getIconHeight();
                    iconGap    = label.getIconTextGap();
                    // Border insets are read only for a centered label with an icon. A label with
                    // an icon but no border keeps zero insets.
                    if (null != label.getBorder())
                        iconInsets = label.getBorder().getBorderInsets(label);
                }
            }
        }
        // Align right: text size (no icon)
        if (alignRight) {
            // Right-aligned content sits at the cell's right edge, so the hotspot is the space to
            // its left. With a width of 100 and content of 40, x below 60 is a hotspot.
            inHotspot = point.x < (rect.width - (int)size.getWidth());
        }
        // Align center: text gap, icon size, text size, insets (on icon and gap)
        else if (alignCenter) {
            int mx = point.x;
            int my = point.y;
            // The cell's own width is used and the center is measured from the cell's
            // left edge.
            int columnWidth = rect.width;
            // Example: width 100, content 40, icon 16, gap 4 and no insets. Then left=30,
            // iLeft=42, iRight=58, right=70 and the band height is 20. Points with x<30 or x>70
            // are hotspots, and so are points with 30<x<42 or 58<x<70 when y<20.
            int xCenter = columnWidth / 2;
            int left  = xCenter - Math.max(size.width/2, iconWidth/2);
            int iLeft = iconWidth == 0 ? xCenter - size.width/2 : xCenter - iconWidth/2;
            int iRight= iconWidth == 0 ? iLeft + size.width     : iLeft + iconWidth;
            int right = left + Math.max(size.width, iconWidth);
            // The icon's height is extended by the gap and the border's top and bottom insets.
            // This gives the height of the top band in which the sides of the icon count as
            // hotspots.
            iconHeight += (iconGap + iconInsets.bottom + iconInsets.top);
            
            inHotspot =  mx < left ||
                        (mx > left  && mx < iLeft  && my < iconHeight)
                        ||
                         mx > right ||
                        (mx > iRight && mx < right && my < iconHeight);
        }
        // Align left = anywhere after text
        else{
            // Left-aligned content starts at the cell's left edge, so only the space past its
            // preferred width counts. With content 40 wide, x>40 is a hotspot.
            inHotspot = point.x > (int)size.getWidth();
        }
        return inHotspot;
    }
    /** Starts a selection window (rubber band) drag.
    * @param event mouse event that started the selection window
    */
    public void startWindowSelection(MouseEvent event) {
        if (debugLog) AppLogger.log("KCellSelectionTable::selectionWindowStart()");
        // Acts only while drag is enabled, and turns drag off for the duration; endWindowSelection
        // turns it back on. With Shift or Ctrl the current selection is saved to windowSelection;
        // otherwise it is cleared.
        if (true == this.getDragEnabled()) {
            dragging = true;
            this.setDragEnabled(false);
            if(event.isShiftDown() || InputEvents.isControlDown(event))
                this.addSelectionToWindow();
            else
                this.clearSelection();

            // Marks the next updateWindowSelection call as a first entry.
            dragStartRow = dragEndRow = dragStartColumn = dragEndColumn = -1;
        }
    }
    /** JViewport sends a rectangle translated into current viewport view
    * @param event mouse event from viewport
    * @param viewport an instance of JViewport housing this table
    * @param window a rectangle of selection window in viewport view
    */
    public void updateWindowSelection(MouseEvent event, Component viewport, Rectangle window) {
        if (debugLog) AppLogger.log("KCellSelectionTable::selectionWindowDrag()");
        // The window arrives in viewport coordinates and is converted to table coordinates before
        // rows and columns are looked up. rowAtPoint and columnAtPoint return -1 outside the rows
        // and columns.
        window       = SwingUtilities.convertRectangle(viewport, window, this);
        int endX     = window.x + window.width;
        int endY     = window.y + window.height;
        Point start  = window.getLocation();
        Point end    = new Point(endX, endY);
        int startRow = this.rowAtPoint(start);
        int startCol = this.columnAtPoint(start);
        int endRow   = this.rowAtPoint(end);
        int endCol   = this.columnAtPoint(end);
    
        final boolean SHIFT_DOWN = event.isShiftDown();
        final boolean CTRL_DOWN  = InputEvents.isControlDown(event);
        final boolean ADD_TO_SEL = SHIFT_DOWN || CTRL_DOWN;
        final SelectionModelGroup CELL_SEL_MODEL = getCellSelectionModel();
        int rowCount = this.getRowCount();
        
        // Check if the window is outside
        if (start.y < 0) startRow = 0;
        // With the line above, a window starting above the table begins at row 0 and one ending
        // below it ends at the last row.
        if (end.y > this.getHeight()-1) endRow = rowCount-1;
        // Is this first entry
        boolean isFirstEntry = (this.getCellSelectionEnabled()) ? (-1 == dragStartColumn || -1 == dragEndColumn) : (-1 == dragStartRow || -1 == dragEndRow);

        // Because a top above the table was clamped to row 0, startRow is -1 here only when the
        // window's top lies below the last row, in the viewport's empty area.
        if (-1 == startRow && endRow != -1) {
            if (debugLog) AppLogger.log("Window selection is outside table (in JViewport) ");
            // windowSelection is non-empty only when a modifier was held at drag start. If it is
            // no longer held, the whole selection is dropped.
            if (false == ADD_TO_SEL && !windowSelection.isEmpty()) {
                if (debugLog) AppLogger.log("Clear selection, when window selection is in JViewport");
                this.clearSelection();
            }
            else {
                if (debugLog) AppLogger.log("isFirstEntry " + isFirstEntry);
                //clear the old selection
                if (!isFirstEntry) {
                    if (this.getCellSelectionEnabled()) {
                        int c=0, firstColumn = 0;
                        int lastColumn = this.getColumnCount()-1;                        
                        for (c=firstColumn; c<=lastColumn; c++) {
                            if(c >= dragStartColumn && c <= dragEndColumn) {
                                // Use CELL_SEL_MODEL
                                this.setAdjusting(true);
                                CELL_SEL_MODEL.removeRangeSelection(dragStartRow, dragEndRow, c);
                                this.setAdjusting(false);
                            }
                        }
                    }
                    else if(dragStartRow > -1 && dragStartRow < rowCount && dragEndRow > -1 && dragEndRow < rowCount){
                        this.removeRowSelectionInterval(dragStartRow, dragEndRow);
                    }
                    if(CTRL_DOWN){
                        this.reselectWindowCells();
                    }
                }
                if(this.getCellSelectionEnabled()){
                    this.repaint();
                }
            }
            // Resetting the bounds makes the next update inside the rows a first entry again.
            dragStartRow         = -1;
            dragEndRow           = -1;
            dragStartColumn      = -1;
            dragEndColumn        = -1;
            // Early return if window selection is outside of table,
            // but still in JViewport
            return;
        }
        
        // Like the row clamping above, a window starting left of the table begins at column 0 and
        // one ending right of it ends at the last column.
        if (start.x < 0) startCol = 0;
        if (end.x > this.getWidth()-1) endCol = this.getColumnCount()-1;

        if(debugLog) AppLogger.log("Starting selection with params : ");
        if(debugLog) AppLogger.log("startRow=" + startRow + " startCol=" + startCol + " endRow=" + endRow + " endCol=" + endCol);
        // Cell selection
        if (this.getCellSelectionEnabled()) {
            // Selection has changed
            boolean changedSelection = isFirstEntry || dragStartRow != startRow || dragEndRow != endRow || dragStartColumn != startCol || dragEndColumn != endCol;
            if (changedSelection) {
                // Every rebuild starts from nothing. The saved selection is restored when a
                // modifier is held, and then the window's cells are applied on top.
                this.clearSelection();
                if (ADD_TO_SEL) {
                    this.reselectWindowCells();
                    for (int r=startRow; r<=endRow; r++) {
                        for (int c=startCol; c<=endCol; c++) {
                            // Trace per cell in the window. Not saved: selected. Saved, Ctrl only:
                            // selected, then deselected, so net off. Saved, Shift only: dropped
                            // from the saved set, then selected. Saved, both keys: dropped, then
                            // deselected. A cell dropped this way stays out of the saved set for
                            // later updates of the same drag.
                            boolean sel = windowSelection.contains(new Cell(r, c));
                            // deselect
                            if(SHIFT_DOWN && sel){
                                windowSelection.remove(new Cell(r, c));
                            }
                            // select
                            else{
                               this.selectCell(r, c);
                            }
                            // deselect
                            if(CTRL_DOWN && sel){
                                this.deselectCell(r, c);
                            }
                            // select
                            else{
                               this.selectCell(r, c);
                            }
                        }
                    }
                }
                // A MOUSE-DRAG SELECTION WITHOUT EXTENDING IT
                // should clear the previous entries
                else {
                    // Without a modifier only the window's columns get the row range from startRow
                    // to endRow; all other cells stay cleared.
                    int c=0, firstColumn = 0;
                    int lastColumn = this.getColumnCount()-1;
                    for (c=firstColumn; c<=lastColumn; c++) {
                        if (c >= startCol && c <= endCol)
                            this.getCellSelectionModel().setRangeSelection(startRow, endRow, c);
                    }
                }
                // These bounds let the next update skip an unchanged window, or remove it if the
                // pointer leaves the rows.
                dragStartColumn = startCol;
                dragEndColumn   = endCol;
                dragStartRow    = startRow;
                dragEndRow      = endRow;
            }
        }
        // Row selection
        else {
            // Row mode compares only row bounds, so horizontal movement alone does not rebuild the
            // selection.
            boolean changedSelection = isFirstEntry || dragStartRow != startRow || dragEndRow != endRow;
            if (changedSelection) {
                if (ADD_TO_SEL) {
                    this.clearSelection();
                    this.reselectWindowCells();
                    for (int r=startRow; r<=endRow; r++) {
                        // Ctrl turns saved rows inside the window off and all other rows on. With
                        // Shift the row stays on and is dropped from the saved set.
                        boolean sel = windowSelection.contains(new Cell(r, 0));
                        // deselect
                        if(CTRL_DOWN && sel){
                            this.removeRowSelectionInterval(r, r);
                        }
                        // select
                        else{
                            this.addRowSelectionInterval(r, r);
                        }
                        if(SHIFT_DOWN && sel){
                            windowSelection.remove(new Cell(r, 0));
                        }
                    }
                }
                else {
                    // Rows are set only when both ends are valid; otherwise the selection is left
                    // as it was.
                    if (startRow > -1 && endRow > -1 && endRow < rowCount) {
                        this.setRowSelectionInterval(startRow, endRow);
                    }
                }
                dragStartRow = startRow;
                dragEndRow   = endRow;
            }
        }
        
        // this needs to be set to execute shiftDown
        // selection when it overlaps with JTable
        Point figurePoint = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), this);
        int figureRow = this.rowAtPoint(figurePoint);
        int figureColumn = this.columnAtPoint(figurePoint); 
        // In case the mouse moved fast enough beyond lastColumn
        // between this and last entry on updateWindowSelection
        if (-1 == figureColumn) {
            figureColumn = this.getColumnCount() - 1;
        }
        // baseline selection should be set to the column over JTable
        if(-1 != figureRow && -1 != figureColumn && !CTRL_DOWN && !SHIFT_DOWN){
            // A toggle-and-extend call: in cell mode it only moves the group's anchor, and it
            // moves the lead and anchor of the row and column models without a plain reset.
            this.changeSelection(figureRow, figureColumn, true, true);
        }
        // need to repaint JTable (not only JViewport) in order to see
        // falling down on the overlapped selection areas
        this.repaint();
    }
    public void endWindowSelection(MouseEvent e, boolean setSelection) {
        // Only a drag begun by startWindowSelection is ended. Drag is re-enabled and the saved
        // selection is discarded; the parameters are not read.
        if (true == dragging) {
            dragging = false;
            this.setDragEnabled(true);
            this.windowSelection.clear();
        }
    }
    public void setExcludedColumns(int [] excluded) {
        // The array is stored as given, so later changes to it affect hotspot checks.
        excludedColumns = excluded;
    }
    /*
     * CELL CLASSES
     * a cell for storing coordinates
     */
    class Cell {
        /**
         * Row and column of one cell in windowSelection; row mode stores column 0.
         */
        int row;
        int column;
        public Cell(int row, int column){
            this.row    = row;
            this.column = column;
        }
        public int getRow(){
            return row;
        }
        public int getColumn(){
            return column;
        }
        @Override
        public boolean equals(Object otherObject){
            // Identity is checked first, then any Cell with the same row and column is equal.
            boolean equals = super.equals(otherObject);
            if(!equals && otherObject instanceof Cell){
                Cell other = (Cell) otherObject;
                if(other.getRow()==row && other.getColumn()==column)
                    equals = true;
            }
            return equals;
        }
        @Override
        public int hashCode(){
            // Equal cells get equal hashes. Distinct cells can share one: (2,3) and (3,2) both
            // give 6, and every cell in column 0, as stored in row mode, gives 0.
            return row*column;
        }
    }
    public Object getClientData() {
        return clientData;
    }
    public void setClientData(Object data) {
        clientData = data;
    }
    /*
     * MOUSE & VIEW POSITION
     */
    public Point getViewPosition(){
        // Requires the ExtendedTableUI installed by initialize; the point comes from that UI's
        // drag tracking.
        TableUI tableUI = this.getUI();
        return ((ExtendedTableUI)tableUI).getDragPoint();
    }
    /*
     * ADJUST TABLE SELECTION
     */
    public void setAdjusting(boolean adjust){
        // Sets the flag on both row and column selection models. Callers set it true before a
        // multi-step change and false after, so listeners see one final update.
        this.getSelectionModel().setValueIsAdjusting(adjust);
        this.getColumnModel().getSelectionModel().setValueIsAdjusting(adjust);
    }
    public void addTableActionListener(ActionListener actionListener) {
        // Also requires the ExtendedTableUI from initialize, which holds the listeners.
        TableUI tableUI = this.getUI();
        ((ExtendedTableUI)tableUI).addActionListener(actionListener);
    }
    private void stopEditing(){
        // A running edit is committed through its editor rather than cancelled.
        if(true == this.isEditing()){
            TableCellEditor cellEditor = this.getCellEditor();
            if(null != cellEditor)
                cellEditor.stopCellEditing();
        }
    }
    private void addSelectionToWindow() {
        // Cell mode checks every cell through isCellSelected, so the cost is rows times columns.
        // Row mode records each selected row once as column 0.
        if(true == this.getCellSelectionEnabled()){
            int rowCount    = this.getRowCount();
            int columnCount = this.getColumnCount();
            for (int r=0; r<rowCount; r++) {
                for (int c=0; c<columnCount; c++) {
                    if(this.isCellSelected(r, c)){
                        windowSelection.add(new Cell(r, c));
                    }
                }
            }
        }
        else{
            int[] selectedRows = this.getSelectedRows();
            for (int i=0; i< selectedRows.length; i++) {
                int r = selectedRows[i];
                windowSelection.add(new Cell(r, 0));
            }
        }
    }

    private void reselectWindowCells() {
        // The set is raw, so each entry is type-checked. In cell mode cells are added to the
        // group; in row mode each saved row is added back as an interval.
        for (Object object : windowSelection) {
            if(object instanceof Cell){
                Cell cell = (Cell) object;
                int r = cell.getRow();
                int c = cell.getColumn();
                if (this.getCellSelectionEnabled()) {
                    this.selectCell(r, c);
                }
                else{
                    this.addRowSelectionInterval(r, r);
                }
            }
        }
    }
    public void setMode(int mode) {
        // Only stored here and returned by getMode.
        this.mode = mode;
    }
    public int getMode() {
        return mode;
    }
  protected class FocusClickListener implements MouseListener {
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {
        // A press in the viewport, including its empty area below the rows, moves keyboard focus
        // to the table if it can take focus.
        if (false == CellSelectionTable.this.isEnabled()) {
            return;
        }
        // focus
        if ( false == CellSelectionTable.this.isFocusOwner() && true == CellSelectionTable.this.isFocusable()) {
            CellSelectionTable.this.requestFocusInWindow();
        }
    }
    public void mouseReleased(MouseEvent e) {
        if (false == CellSelectionTable.this.isEnabled()) {
            return;
        }
        // Events already consumed by another listener are left alone. A release without Ctrl ends
        // any edit, and clears the selection when the plugin reports selection as disabled. A Ctrl
        // release changes nothing.
        if (true == e.isConsumed()) {
            return;
        }
        if ( 0 == ( e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK ) ) {
            CellSelectionTable.this.stopEditing();
            ExtendedTableUI extendedTableUI = (ExtendedTableUI) CellSelectionTable.this.getUI();
            TablePlugin plugin = extendedTableUI.getPlugin();
            if ( false == plugin.isSelectionEnabled() ) {
                CellSelectionTable.this.clearSelection();
            }
            // don't consume the mouse event here!
        }
    }
  }
  protected class ClearOnDragListener implements MouseMotionListener {
    public void mouseDragged(MouseEvent e) {
      // Dragging in the viewport only ends an active cell edit; the selection is left as it is.
      CellSelectionTable.this.stopEditing();
    }
    public void mouseMoved(MouseEvent e){
    }
  }
  public static CellSelectionTable create(SkinContext skinContext, InstanceTable defaultTable){
      // The constructor swaps the new table into the default table's viewport. initDefault then
      // installs the UI and viewport listeners, and applyGridStyle sets the flat grid and 18-pixel
      // rows.
      SkinAPI skinApi = skinContext.getSkinAPI();
      CellSelectionTable table = new CellSelectionTable(skinApi, defaultTable);
      table.initDefault();
      table.applyGridStyle();
      return table;
  }
  /* KEYSTROKES
   * Tab, Shift+Tab, Ctrl+Shift+Tab and Ctrl+Tab
   */
  public void installKeyBindings() {
      // Tab, Shift+Tab, Ctrl+Shift+Tab and Ctrl+Tab are registered under indexes 0 to 3 through
      // CellSizes.
      CellSizes.bindKeyStroke(this, 0, KeyStroke.getKeyStroke(KeyEvent.VK_TAB,       0));
      CellSizes.bindKeyStroke(this, 1, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK));
      CellSizes.bindKeyStroke(this, 2, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK | Event.CTRL_MASK));
      CellSizes.bindKeyStroke(this, 3, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.CTRL_MASK));
  }
  /*
   * DISPOSABLE
   * Disposable state machine:
   * 0 - 'default' state
   * 1 - 'disposing' or 'disposed' state
   */
  private int disposeState = 0;
  /**
   * The first call moves the state to 1 and goes on to tear down; any later call returns at once.
   * The inner check runs under the table's lock.
   */
  public void dispose() {
      if(disposeState == 0) {
          synchronized(this) { 
              if(disposeState == 0) { 
                  disposeState = 1; 
              }
          }
      }
      else if (disposeState == 1) {
          return;
      }
      
      // Only the listener is removed; popupHandler keeps its value.
      if(null != popupHandler && null != popupListener) {
          popupListener.uninstall();
          popupListener = null;
      }
      
      // Viewport cleanup runs only if the table is still a viewport's view. The viewport UI is
      // reset to null, and the click, drag and binding listeners are removed.
      Container parent = getParent();
      if (parent instanceof JViewport) {
          JViewport viewport = (JViewport)parent;
          viewport.setUI(null);
          viewport.removeMouseListener(viewportClickListener);
          viewport.removeMouseMotionListener(dragListener);
          this.removePropertyChangeListener(bindingListener);
          viewport.removePropertyChangeListener(bindingListener);
      }
      // One removeLastSelectionModel call is made on the cell group per current column.
      int last = this.getColumnCount();
      for (int i=0; i<last; i++) {
          selectionModel.removeLastSelectionModel();
      }
      // Removing the UI also makes later updateUI calls install the standard JTable UI again.
      this.setUI(null);
      clientData = null;
  }
  /*
   * PopupListener
   * Opens the popup on press or release, whichever is the popup trigger
   */
  protected class PopupListener implements MouseListener {
      /**
       * Registering on the viewport as well lets a popup open from the empty area below the rows.
       */
      public void install() {
          CellSelectionTable.this.addMouseListener(this);
          Container parent = CellSelectionTable.this.getParent();
          if (parent instanceof JViewport) {
              ((JViewport)parent).addMouseListener(this);
          }
      }
      public void uninstall() {
          CellSelectionTable.this.removeMouseListener(this);
          Container parent = CellSelectionTable.this.getParent();
          if (parent instanceof JViewport) {
              ((JViewport)parent).removeMouseListener(this);
          }
      }
      public void mouseClicked(MouseEvent e) {}
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      public void mousePressed(MouseEvent e) {
          // Both press and release are checked, because platforms differ on which event is the
          // popup trigger.
          if (true == e.isPopupTrigger()) {
              showPopup(e);
          }
      }
      public void mouseReleased(MouseEvent e) {
          if (true == e.isPopupTrigger()) {
              showPopup(e);
          }
      }
      public void showPopup(final MouseEvent e) {
          // The popup is shown on a later turn of the event-dispatch thread, after the listeners
          // for this event have run. The row comes from the handler; the event supplies only the
          // position.
          SwingUtilities.invokeLater(new Runnable(){
              public void run() {
                  int row = popupHandler.getPopupRow();
                  popupHandler.selectPopupRow(row);
                  popupHandler.show(CellSelectionTable.this, e.getX(), e.getY());
              }
          });
      }
  }
}
