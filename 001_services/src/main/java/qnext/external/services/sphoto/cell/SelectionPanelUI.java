package qnext.external.services.sphoto.cell;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.gui.MouseDragHandler;
import qnext.external.services.common.gui.SelectionDecorator;
import qnext.external.services.common.gui.dnd.DragGestureHandler;
import qnext.external.services.swing.table.drag.BaseDragHandler;
import qnext.external.services.swing.table.drag.ClickAware;
import qnext.external.services.swing.table.drag.PropertyChangeTracker;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.io.common.PlatformUtils;
import qnext.external.services.sphoto.photomenu.PhotoMenu;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.thumbnail.view.PhotoSkinController;
import qnext.external.services.sphoto.thumbnail.view.ThumbnailView;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;

/**
 * A specialized component UI which supports mouse events, 
 * drawing a selection rubber band over a set of thumbnails, and drawing the
 * thumbnails. The decorator and selection state of
 * each component in the selection panel is managed
 * through this UI.
 */
public class SelectionPanelUI extends PanelUI implements MouseDragHandler, ClickAware {
        
    /**
     * Cells are shrunk by this much on each side before the rubber-band hit test; a 100 px wide
     * cell counts as 80 px wide.
     */
    private int inset = 10; // 10 px inset on all sides of bound rect
    private ThumbnailPane model;
    private SkinContext skin;
    private PhotoCell anchorItem;
    private SelectionDecorator decorator;
    private MouseInputListener mouseHandler;
    private KeyListener keyHandler;
    private MouseInputListener pressHandler;
    private DragSelectionHandler dragHandler; // rubber band controller
    private PropertyChangeTracker autoScroller; // autoscroller support
    /**
     * Cells the rubber band has touched during the current drag, used to undo or toggle them when
     * the band moves off.
     */
    private List selectedItems = new LinkedList(); // rubber band selected items
    private List previousSelection; // selection previous to drag event
    
    public SelectionPanelUI(ThumbnailPane model){
        
        this.model = model;
        this.skin = model.getSkin();
        
        this.decorator = new SelectionDecorator(this);
        // The press filter is installed beside the mouse handler so presses on cell content are
        // held back from drag and drop.
        this.pressHandler = new SelectionPressFilter();
        this.keyHandler = createKeyListener();
        this.mouseHandler = createMouseListener();
    }
    
    /**
     * Installs listeners and managers which configure
     * and support user interaction.
     */
    public void installUI(JComponent component){
        
        // Install the decorator
        this.decorator.install(component);
        
        // This component wants key events
        component.addKeyListener(this.keyHandler);
        component.addMouseListener(this.mouseHandler);
        component.addMouseMotionListener(this.mouseHandler);
        
        // Grab mouse presses to prevent DnD
        component.addMouseListener(this.pressHandler);
        component.addMouseMotionListener(this.pressHandler);
        
        // Only the ThumbnailPane supports multiple selection
        if(true == this.model.multiSelect) {
            
            this.dragHandler = new DragSelectionHandler();
            this.autoScroller = new PropertyChangeTracker(this.dragHandler);
            // Both the panel and, when present, its JViewport parent are attached, so scrolling
            // follows the drag inside a scroll pane.
            this.autoScroller.bindTo(this.model.panel);
            
            // Attach autoscroller, which will encapsulate the drag handler
            if(this.model.panel.getParent() instanceof JViewport) {
                this.autoScroller.bindTo(this.model.panel.getParent());
                this.model.panel.getParent().addPropertyChangeListener(this.autoScroller);
            }
            this.autoScroller.start();
            
            component.addPropertyChangeListener(this.autoScroller);
        }
        
        super.installUI(component);
    }
    
    /**
     * Removes listeners and managers which configure
     * and support user interaction.
     */
    public void uninstallUI(JComponent component){
        
        // Remove the decorator
        this.decorator.uninstall(component);
        
        component.removeKeyListener(this.keyHandler);
        component.removeMouseListener(this.mouseHandler);
        component.removeMouseMotionListener(this.mouseHandler);
        component.removeMouseListener(this.pressHandler);
        component.removeMouseMotionListener(this.pressHandler);
        
        // Property listeners are removed here, but no call detaches the autoscroller from the
        // panel or viewport.
        if(true == this.model.multiSelect) {
            
            if(this.model.panel.getParent() instanceof JViewport) {
                this.model.panel.getParent().removePropertyChangeListener(this.autoScroller);
            }
            
            component.removePropertyChangeListener(this.autoScroller);
        }
        
        super.uninstallUI(component);
    }
    
    /**
     * Retrieves the decorator bound to this UI.
     * @return the decorator
     */
    public SelectionDecorator getDecorator(){
        return this.decorator;
    }
    
    /**
     * Returns an instance of the default listener
     * for keyboard input assigned to the ThumbnailPane's
     * component's key adapter.
     * Subclasses may override this method to provide their
     * own event handlers for the ThumbnailPane component.
     * @return A listener for key events.
     */
    protected KeyListener createKeyListener(){
        return new SelectionKeyListener();
    }
    
    /**
     * Returns an instance of the default listener
     * for mouse input assigned to the ThumbnailPane's
     * component's mouse adapter.
     * Subclasses may override this method to provide their
     * own event handlers for the ThumbnailPane component.
     * @return A listener for mouse events.
     */
    protected MouseInputListener createMouseListener(){
        return new SelectionMouseListener();
    }
    
    /**
     * Navigates the selection state using the components
     * keyboard controls.
     * @param event the key press
     */
    protected void navigateByKey(KeyEvent event) {
        
        PhotoCell selitem = null;
        
        // Locate the item
        if(null == (selitem = findItemByKey(event))) {
            return;
        }
        
        PhotoCell selected = model.getSelectedItem();
        
        // Check for desired multiple selection support
        if(true == event.isShiftDown()) {
            
            // Use shift event to select ranges
            if(null != selected) {
                
                // If no anchor stored, anchor to last item
                if(null == this.anchorItem) {
                    this.anchorItem = selected;
                }
                
                // Deselect if not adding
                if(false == event.isControlDown()) {
                    model.setFocusable(false);
                }
                
                // Select the range
                this.model.selectBetween(this.anchorItem, selitem);
            }
        }
        else if(true == event.isControlDown()) {
            
            // Handle map-based selection
            this.anchorItem = null;
        }
        else {
            
            model.setFocusable(false);
            
            // No anchoring
            this.anchorItem = null;
            
            // Standard selection mode
            selitem.setSelected(true);
        }
        
        // Every path that gets this far makes the found cell the current item, including
        // ctrl-navigation, which moves focus without toggling.
        this.model.selectItem(selitem);
    }
    
    /**
     * Returns the next item before or after the selected item,
     * depending on which key was pressed.
     * @param event the key event
     */
    private PhotoCell findItemByKey(KeyEvent event) {
        
        int count = this.model.panel.getComponentCount();
        
        if(0 == count) {
            return null;
        }
        
        int ydelta = 0;
        int xdelta = 0;
        int paging = 0;
        
        if(KeyEvent.VK_UP == event.getKeyCode()) {
            ydelta = -1;
            xdelta = 0;
        }
        else if(KeyEvent.VK_DOWN == event.getKeyCode()) {
            ydelta = 1;
            xdelta = 0;
        }
        else if(KeyEvent.VK_LEFT == event.getKeyCode()) {
            xdelta = -1;
            ydelta = 0;
        }
        else if(KeyEvent.VK_RIGHT == event.getKeyCode()) {
            xdelta = 1;
            ydelta = 0;
        }
        
        // Paging
        else if(KeyEvent.VK_PAGE_UP == event.getKeyCode()) {
            ydelta = -1;
            xdelta = 0;
            paging = -1;
        }
        else if(KeyEvent.VK_PAGE_DOWN == event.getKeyCode()) {
            ydelta = 1;
            xdelta = 0;
            paging = 1;
        }
        
        // Navigation for end points
        else if(KeyEvent.VK_HOME == event.getKeyCode()) {
            // Home and End skip the scan and do not need a current selection.
            return this.model.getItem(0);
        }
        else if(KeyEvent.VK_END == event.getKeyCode()) {
            return this.model.getItem(count - 1);
        }
        
        // Down and right scan toward higher indices, up and left toward lower ones; an unmapped
        // key leaves both deltas at zero and scans backward.
        boolean forward = ((ydelta > 0) || ((ydelta == 0) && (xdelta > 0))) ? true : false;
        
        PhotoCell selitem = null;
        PhotoCell selected = this.model.getSelectedItem();
        
        if(null == selected) {
            return null;
        }
        
        Component reference = selected.getPanel();
        int cx = reference.getX();
        int cy = reference.getY();
        
        int start = this.model.indexOfComponent(reference);
        int target = 0;
        
        // Last index seen in the same column while paging
        int reverseI = 0;
        
        // Access the selection state for hints
        ImageMetrics metrics = this.model.getSelectionState();
        
        // Get the scrollpane viewport extent size
        Dimension viewDim = this.model.getScrollPane().getViewport().getExtentSize();
        
        boolean sameline = false;
        
        // Scan from the current item in the direction of travel
        int i = start;
        // The scan begins at the current cell, which gives zero x and y change and so never
        // matches a real direction.
        while(0 <= i && i < count) {
            
            PhotoCell cell = this.model.getItem(i);
            
            // Grab target point, compare coordinate pairs
            Component target_comp = cell.getPanel();
            
            int tx = target_comp.getX();
            int ty = target_comp.getY();
            
            int xchange = tx - cx;
            
            // Check for any variance in horizontal value
            sameline = Math.abs(xchange) < metrics.getColumnWidth();
            
            // Clamp any horizontal difference to zero horizontal
            if(true == sameline) {
                xchange = 0;
            }
            
            // Clamp for direction
            if(0 < xchange) {
                xchange = 1;
            }
            if(xchange < 0) {
                xchange = -1;
            }
            
            int ychange = ty - cy;
            
            // Outside paging, or for cells in another column, the y offset is reduced to its sign
            // so only the direction is compared.
            if((0 == paging) || (0 != xchange)) {
                
                // Clamp for direction
                if(0 < ychange) {
                    ychange = 1;
                }
                if(ychange < 0) {
                    ychange = -1;
                }
            }
            else {
                
                // While paging in the same column, an item more than
                // a screen away is a match
                boolean pastScreen = Math.abs(ychange) > viewDim.getHeight() - metrics.getRowHeight();
                
                if(true == pastScreen && true == sameline) {
                    ychange = ydelta;
                }
                else {
                    
                    // Save the "relaxed" index for paging recovery
                    reverseI = i;
                }
            }
            
            if((xchange == xdelta) && (ychange == ydelta)) {
                selitem = cell;
                break;
            }
            
            // Continue search
            if(true == forward) {
                i++;
            }
            else {
                i--;
            }
        }
        
        // If no item was found, use the previous index, incrementing
        // or decrementing as necessary.
        if(null == selitem) {
            
            // When nothing matches, a plain move steps to the next index in scan order and a page
            // move uses the last cell within the page; out-of-range targets give null.
            target = start;
            
            if(0 != paging) {
                target = reverseI;
            }
            else {
                if(true == forward) {
                    target += 1;
                }
                else {
                    target -= 1;
                }
            }
            
            if(0 <= target && target < count) {
                selitem = this.model.getItem(target);
            }
        }
        
        return selitem;
    }
    
    /**
     * Paints the UI components and decorators.
     * @param g the Graphics object
     * @param component the component of the UI
     */
    public void paint(Graphics g, JComponent component){
        
        super.paint(g, component);
        // The decorator draws after the normal panel painting, so the rubber band appears on top
        // of the thumbnails.
        this.decorator.paint(g, component);
    }
    
    /** Tests whether a press at the point falls outside any cell content. **/
    public boolean hitTest(Point mouse) {
        
        if(false == this.model.canSelect()) {
            return false;
        }
        
        PhotoCell hitCell = this.model.findItemAt(mouse);
        if(null != hitCell && hitCell.isScrollable()) {
            int cellWidth = hitCell.getCellWidth();
            // On scrollable cells, only the strip past the cell's content width counts as empty
            // space where a band can start.
            return cellWidth < mouse.getX();
        }
        return null == hitCell;
    }
    
    /**
     * Stores the previous selection and determines if
     * any drag event is active.
     * @param event the mouse event from the button press.
     */
    public void handlePress(MouseEvent event) {
        
        // Deselect all if standard select event 
        if((false == PlatformUtils.isToggleDown(event)) && (false == event.isShiftDown())) {
            // A plain press with no toggle or shift key clears the selection before the band
            // starts; otherwise the band adds to what is there.
            this.model.setFocusable(false);
        }
        
        this.selectedItems.clear();
        // Kept so handleEnd can restore it if the drag does not complete.
        this.previousSelection = this.model.getSelectedItems();
    }
    
    /**
     * During drag event, select thumbnails bounded
     * by drag region.
     * @param event the mouse event
     * @param component the component to be bounded
     * @param rect the bounding rectangle
     */
    public void handleDrag(MouseEvent event, Component component, Rectangle rect) {
        
        // Find the overlapping cells
        List overlaps = itemsIntersecting(rect);
        
        List unselect = null;
        
        // Select all overlaps, unselect the rest
        for(Iterator iterator = overlaps.iterator(); iterator.hasNext();) {
            
            PhotoCell target = (PhotoCell)iterator.next();
            
            // Skip items already selected
            if(false == this.selectedItems.contains(target)) {
                
                // Unselect any cmd-click selection of a previous cmd-click
                if(true == PlatformUtils.isToggleDown(event)) {
                    // With the toggle key held, each cell flips once when the band first reaches
                    // it and flips back when the band leaves, restoring its earlier state.
                    target.setSelected(!target.isSelected());
                }
                else {
                    // Apply selection
                    target.setSelected(true);
                }
                this.selectedItems.add(target);
            }
        }
        
        // Find all items in rubber band selection that are not current selection
        // and remove selection state
        for(Iterator iterator = this.selectedItems.iterator(); iterator.hasNext();) {
            
            PhotoCell target = (PhotoCell)iterator.next();
            
            if(false == overlaps.contains(target)) {
                
                // Unselect any cmd-click selection of a previous cmd-click
                if(true == PlatformUtils.isToggleDown(event)) {
                    target.setSelected(!target.isSelected());
                }
                else {
                    // Remove any selection that existed previously
                    target.setSelected(false);
                }
                
                // Created on demand; items are removed after the scan
                if(null == unselect) {
                    unselect = new LinkedList();
                }
                // Removal is deferred to the loop below because selectedItems is being iterated
                // here.
                unselect.add(target);
            }
        }
        
        // Update the collection and remove
        if(null != unselect) {
            for(Iterator iter = unselect.iterator(); iter.hasNext(); ) {
                this.selectedItems.remove(iter.next());
            }
        }
    }
    
    /**
     * Finishes the drag, restoring the previous selection
     * if the drag did not complete.
     * @param event the mouse event
     * @param completed the status at the completion
     */
    public void handleEnd(MouseEvent event, boolean completed) {
        
        // If the drag did not complete, restore previous selection
        if(false == completed) {
           // A cancelled drag clears everything, then reapplies the selection recorded at press
           // time.
           this.model.setFocusable(false);
           this.model.selectItems(this.previousSelection, true);
        }
        
        this.selectedItems.clear();
    }
    
    /**
     * Returns true if a drag gesture is in progress.
     * @return true if the component is being dragged
     */
    public boolean isDragging() {
        return this.decorator.isDragActive();
    }
    
    /**
     * Finds the list of items that intersect with
     * the bounded selection region.
     * @param rect the rectangle representing the selection region
     * @return the list of intersecting PhotoCell instances.
     */
    public List itemsIntersecting(Rectangle rect) {
        
        PhotoCell tcell;
        List overlap = new LinkedList();
        int count = this.model.panel.getComponentCount();
        
        // Avoid scanning empty tray
        if(0 == count) {
            return overlap;
        }
        
        // Determine selected items
        for(int i = 0; i < count; i++) {
            
            tcell = this.model.getItem(i);
            Rectangle bounds = tcell.getPanel().getBounds();
            
            // Compute the component's inset bounds
            bounds.setBounds((int)bounds.getX() + this.inset, 
                             (int)bounds.getY() + this.inset,
                             (int)bounds.getWidth() - (2 * this.inset),
                             (int)bounds.getHeight() - (2 * this.inset));
            
            // Calculate overlap
            if(true == rect.intersects(bounds)) {
                // Select the item
                overlap.add(tcell);
            }
        }
        
        return overlap;
    }
    
    /** Returns the current point of the drag handler. **/
    public Point getDragPoint() {
        return this.dragHandler.getDragPoint();
    }
    
    /** Maintains active state for intersections in the rubber band. **/
    class DragSelectionHandler extends BaseDragHandler {
        
        /**
         * Index of the last hit; it is never updated in this class.
         */
        int lastIndex = -1;
        List savedSelection;
        List initialSelected;
        List pendingIndices = new LinkedList();
        
        /** Stores the selections at drag start. **/
        @Override
        protected void dragStarted(JComponent component){
            this.savedSelection = model.getSelectedItems();
            this.initialSelected = model.getAllItems();
        }
        
        /** Clears the pending indices. **/
        @Override
        protected void dragEnded(JComponent component){
            clearPending();
        }
        
        /** Clears the pending indices and restores the saved selection. **/
        @Override
        protected void dragCanceled(JComponent component){
            clearPending();
            model.selectItems(this.savedSelection, true);
        }
        
        /** Manages bounded selection of intersections. **/
        @Override
        protected void dragMoved(JComponent component, Point loc){
            
            clearPending();
            
            // Map coordinate to a component, then map the component to an index
            int hitIndex = model.indexAt(loc);
            
            // Select component and mark as pending if drag ends abruptly
            if((hitIndex != -1) && (false == initialSelected.contains(new Integer(hitIndex)))) {
                model.setIndexSelected(hitIndex, true);
                this.pendingIndices.add(new Integer(hitIndex));
            }
        }
        
        /**
         * Clears any pending indices in the list
         * by unselecting the corresponding elements.
         */
        private void clearPending() {
            for(Iterator iterator = this.pendingIndices.iterator(); iterator.hasNext();) {
                Integer intValue = (Integer)iterator.next();
                // Relies on auto-unboxing of the stored Integer; the iterator's remove empties the
                // list while it is walked.
                model.setIndexSelected(intValue, false);
                iterator.remove();
            }
        }
    }
    
    class SelectionPressFilter extends DragGestureHandler {
        
        /** Tests for a press on a cell's content. **/
        @Override
        protected boolean canDrag(MouseEvent event) {
            
            if(false == model.canSelect()) {
                return false;
            }
            
            if(false == super.canDrag(event)) {
                return false;
            }
            
            PhotoCell hitCell = model.findItemAt(event.getPoint());
            if(null != hitCell && hitCell.isScrollable()) {
                int cellWidth = hitCell.getCellWidth();
                if(cellWidth < event.getX()) {
                    return false;
                }
            }
            // The filter accepts only presses on a cell, which is the inverse of hitTest for empty
            // space.
            return null != hitCell;
        }
    }
    
    /**
     * Handles Key and Selection events that occur on the
     * ThumbnailPane's component.
     */
    public class SelectionKeyListener extends KeyAdapter {
        
        public void keyTyped(KeyEvent event){
        }
        
        /** Handles activation, deletion, selection and navigation keys. **/
        public void keyPressed(KeyEvent key){
            
            if(false == model.canSelect()) {
                return;
            }
            
            PhotoCell selectedItem = model.getSelectedItem();
            
            // Check if enter pressed, and the selection is valid.
            if((KeyEvent.VK_ENTER == key.getKeyCode()) && (null != selectedItem)) {
                
                // Enter acts only with a current item and is consumed so it does not reach other
                // handlers.
                model.dataModel.resetSkinState();
                key.consume();
            }
            
            // Check if delete pressed
            else if((KeyEvent.VK_DELETE == key.getKeyCode()) && (model.dataModel instanceof PhotoMenu) &&
                    ((skin instanceof PhotoQCastPanel) || (skin instanceof PhotoSkinController))) {
                
                // Delete works only for a PhotoMenu data model shown in one of the two skin types;
                // the album view is then refreshed.
                model.dataModel.removeSelectedPhotos();
                
                if(skin instanceof PhotoQCastPanel) {
                    PhotoQCastPanel albumView = (PhotoQCastPanel)skin;
                    albumView.refreshQCast();
                }
            }
            
            // Check for space bar selection event
            else if(KeyEvent.VK_SPACE == key.getKeyCode()) {
                
                // Check for special select all
                if(skin.getThumbnailView() instanceof PhotoListView) {
                    
                    // In the list view, all thumbnails are selected
                    model.selectAll();
                }
                else if(null != selectedItem) {
                    
                    // Space without ctrl only ever adds the item, and with ctrl it toggles; in the
                    // list view it selects all instead.
                    if(false == key.isControlDown()) {
                        if(false == selectedItem.isSelected()) {
                            selectedItem.setSelected(true);
                        }
                    }
                    else {
                        // Standard toggle
                        selectedItem.setSelected(!selectedItem.isSelected());
                    }
                }
            }
            
            // Check for cursor navigation arrow keys
            else if((KeyEvent.VK_UP == key.getKeyCode()) ||
                    (KeyEvent.VK_DOWN == key.getKeyCode()) ||
                    (KeyEvent.VK_LEFT == key.getKeyCode()) ||
                    (KeyEvent.VK_RIGHT == key.getKeyCode()) ||
                    (KeyEvent.VK_HOME == key.getKeyCode()) ||
                    (KeyEvent.VK_END == key.getKeyCode()) ||
                    (KeyEvent.VK_PAGE_UP == key.getKeyCode()) ||
                    (KeyEvent.VK_PAGE_DOWN == key.getKeyCode())) {
                
                navigateByKey(key);
                
                // Consume any arrow-key event to prevent a
                // nearby JList from grabbing it.
                key.consume();
            }
            
            else if(KeyEvent.VK_A == key.getKeyCode() && 
                    key.isControlDown() && (skin instanceof PhotoSkinController)) {
                
                ((PhotoActionController)skin.getThumbnailView().getItemController()).setSelectionEnabled();
            }
        }
        
        public void keyReleased(KeyEvent key){
        }
    }
    
    public class SelectionMouseListener implements MouseInputListener {
        
        public void mouseClicked(MouseEvent event) {
            
            if((event.isPopupTrigger()) ||
                    (false == model.canSelect()) ||
                    (0 == model.getSelectedItems().size())) {
                return;
            }
            
            // A double click, or a plain single left click in mode 1, activates the selection;
            // from mode 0 the selection is saved under mode 1 first.
            if((1 < event.getClickCount()) ||
                    ((model.dataModel.getMode() == PhotoView.MODE_LIST) &&
                    (false == event.isShiftDown()) &&
                    (false == PlatformUtils.isToggleDown(event)) &&
                    (MouseEvent.BUTTON1 == event.getButton()))) {
                
                if(model.dataModel.getMode() == PhotoView.MODE_THUMBNAILS) {
                    model.saveSelection(PhotoView.MODE_LIST);
                }
                
                model.dataModel.resetSkinState();
                
                if(skin instanceof PhotoSkinController) {
                    ThumbnailView refreshable = (ThumbnailView)skin.getThumbnailView();
                    refreshable.refreshView();
                }
            }
        }
        
        public void mouseEntered(MouseEvent event) {
        }
        
        public void mouseExited(MouseEvent event) {
        }
        
        public void mousePressed(MouseEvent event) {
            
            if(false == model.canSelect()) {
                return;
            }
            
            model.onBeforeSelect();
            PhotoCell selitem = model.findItemAt(event.getPoint());
            
            if(null == selitem) {
                return;
            }
            
            // Select the component even if we don't know yet if we're going to use it with DnD
            if((false == PlatformUtils.isToggleDown(event))
                    && (false == event.isShiftDown())
                    && (false == selitem.isSelected())) {
                model.setFocusable(false);
                anchorItem = null;
                selitem.setSelected(true);
                model.selectItem(selitem);
            }
        }
        
        public void mouseReleased(MouseEvent event) {
            
            if(false == model.canSelect()) {
                return;
            }
            
            // Ignore events already consumed
            if(true == event.isConsumed()) {
                return;
            }
            
            PhotoCell item = model.findItemAt(event.getPoint());
            
            if(null == item) {
                
                // Deselect upon a plain mouse click
                if(false == PlatformUtils.isToggleDown(event)) {
                    model.setFocusable(false);
                }
                return;
            }
            
            PhotoCell selected = model.getSelectedItem();
            
            if(false == event.isPopupTrigger()) {
                
                // Check for desired multiple selection support
                if(true == event.isShiftDown()) {
                    
                    // Use shift event to select ranges
                    if(null != selected) {
                        
                        // If no anchor stored, anchor to last item
                        if(null == anchorItem) {
                            anchorItem = selected;
                        }
                        
                        // Deselect all before making any changes
                        if(false == PlatformUtils.isToggleDown(event)) {
                            model.setFocusable(false);
                        }
                        
                        // Select the range
                        model.selectBetween(anchorItem, item);
                    }
                }
                else if(true == PlatformUtils.isToggleDown(event)) {
                    
                    // Handle map-based selection
                    item.setSelected(!item.isSelected());
                    
                    // Re-set anchor for subsequent shift-selections
                    anchorItem = null;
                }
                model.selectItem(item);
            }
            else {
                
                // For a popup trigger, an already-selected cell keeps the whole selection so the
                // menu acts on all of it.
                boolean cmdselected = item.isSelected();
                
                if((false == PlatformUtils.isToggleDown(event)) &&
                        (false == cmdselected)) {
                    
                    model.setFocusable(false);
                    item.setSelected(true);
                    model.selectItem(item);
                }
            }
            
            if((false == event.isPopupTrigger()) &&
                    (false == PlatformUtils.isToggleDown(event)) &&
                    (false == event.isShiftDown())) {
                
                // Deselect all before making any changes
                model.setSelectedExcept(false, item);
                item.setSelected(true);
                model.selectItem(item);
            }
        }
        
        public void mouseDragged(MouseEvent event){
            
            if(false == model.canSelect()) {
                return;
            }
            
            // Keep the mouse point visible while dragging
            if((true == model.panel.getAutoscrolls()) &&
                (event.getID() == MouseEvent.MOUSE_DRAGGED)){
                
                Point mouse = event.getPoint();
                Rectangle mrect = new Rectangle(mouse);
                
                // Scrolls a zero-size rectangle at the pointer so the viewport keeps the point in
                // view.
                model.panel.scrollRectToVisible(mrect);
            }
        }
 
        public void mouseMoved(MouseEvent event){
        }
    }
}
