/*
 * Shows photo thumbnails as cells in a Swing panel inside a scroll pane. A Vector of PhotoCell
 * objects is kept in the same order as the panel's children and the data model's photo list, and
 * every index-based method relies on that alignment. The layout mode (row, column or grid) sets
 * the scroll bar policy, each cell's grid position and the panel's preferred size; onAfterSelect
 * recomputes that size and scrolls the active cell into view. Each cell has a checked flag and a
 * selected flag, set separately, and the pane also tracks one focused cell plus a remembered cell
 * per data model mode. Listeners added in initComponents are removed in destroy, and a repeat call
 * to destroy returns early.
 */
package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.data.interf.DataListener;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.common.gui.SkinnedPanel;
import qnext.external.services.common.gui.selection.SelectableView;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.cellselection.CellSelectionViewportUI;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.album.view.PhotoFileCell;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.dnd.PhotoViewTransferHandler;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;

public class ThumbnailPane extends AbstractSelectionPanel implements
        SelectableView, ViewportState {
    public static final int THUMBNAIL_SIZE = 140;
    /**
     * Thumbnail container; its child at index i is the panel of the PhotoCell at index i in items.
     */
    public ThumbnailPanel panel;
    /**
     * Cell that currently has keyboard focus and the moveListener; null when nothing is selected.
     */
    private PhotoCell selectedItem;
    /**
     * Cell remembered for PhotoView.MODE_THUMBNAILS, as set by selectItem and saveSelection.
     */
    private PhotoCell secondarySelection;
    /**
     * Cell remembered for PhotoView.MODE_LIST, as set by selectItem and saveSelection.
     */
    private PhotoCell primarySelection;

    /**
     * Shared metrics that refreshItems pushes into every cell; applySelectionState overwrites its
     * values in place rather than replacing the object.
     */
    protected ImageMetrics selectionState = new ImageMetrics();
    /**
     * Holds one of the LAYOUT_* values; it starts at 0 so the setLayoutMode(LAYOUT_GRID) call
     * during initialisation is not skipped by the same-mode check.
     */
    private int layoutMode;
    /**
     * PhotoCell entries, index-aligned with panel's children; every insert or remove must change
     * both at the same index.
     */
    protected Vector items = new Vector();

    /**
     * Last child of panel, watched by layoutListener; computePreferredSize takes its bottom edge
     * as the grid height.
     */
    protected Component lastComponent = null;
    protected ThumbnailResizeListener layoutListener = new ThumbnailResizeListener();
    /**
     * Attached only to the selected cell's panel, so that cell stays scrolled into view when
     * layout moves it.
     */
    private ComponentListener moveListener = new ThumbnailMoveListener();

    private MouseListener pressListener;
    private MouseListener releaseListener;
    private KeyListener panelKeyListener;
    private FocusListener focusListener;
    private SelectionPanelUI ui;
    private ChangeListener scrollListener;
    public static final int LAYOUT_ROW = 1;
    public static final int LAYOUT_COLUMN = 2;
    public static final int LAYOUT_GRID = 3;
    private boolean multiSelect2;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private boolean updating;
    /**
     * Set by itemListener so the next size change in onAfterSelect skips its scroll to the active
     * cell; it is cleared only when such a size change happens.
     */
    private boolean skipRelayout;

    private static final int DESTROYED = 1;

    /**
     * Reacts only to PhotoItem events whose getKind() returns 3; other events are ignored.
     */
    private DataListener itemListener = new DataListener() {
        @Override
        public void dataChanged(Object ev) {
            if (!(ev instanceof PhotoItem))
                return;
            PhotoItem cell = (PhotoItem) ev;
            if (3 != cell.getKind())
                return;

            // Must be set before the repaint so a size change caused by this update does not jump
            // the view to the active cell.
            skipRelayout = true;
            onItemChanged(cell);
            if (skin instanceof PhotoQCastPanel) {
                ((PhotoQCastPanel) skin).refreshQCast();
            }
        }
    };
    /**
     * 0 until destroy runs, then DESTROYED, so a later destroy call returns at once.
     */
    private int destroyState = 0;

    public ThumbnailPane(InstanceScrollPane scroll, SkinContext skin, boolean flat, boolean multiSelect) {
        super(skin, scroll, flat);
        multiSelect2 = multiSelect;
        // An exception thrown during setup is printed and swallowed, so the pane can exist with
        // only part of its listeners and layout installed.
        try {
            initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Grid mode stacks along Y_AXIS; row and column use X_AXIS. After the orientation, the scroll
     * policy, the cell positions (setScrollable) and the preferred size (onAfterSelect) are
     * recomputed in that order, since each step uses the new mode.
     */
    public void setLayoutMode(int mode) {
        if (mode == layoutMode)
            return;

        layoutMode = mode;
        LayoutManager layout = panel.getLayout();
        if (layout instanceof PanelLayout) {
            ((PanelLayout) layout).setOrientation(mode == LAYOUT_GRID ? BoxLayout.Y_AXIS
                    : BoxLayout.X_AXIS);
        }

        updateScrollPolicy();
        setScrollable(true);
        onAfterSelect();
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect2 = multiSelect;
    }
    public boolean isMultiSelect2() {
        return multiSelect2;
    }
    private void initComponents() throws Exception {
        // The order matters: the panel must be the viewport view and have its PanelLayout before
        // setLayoutMode runs, because that call reads panel.getLayout() and the scroll bars.
        panel = new ThumbnailPanel(skin.getThumbnailView());
        panel.setUserData(this);
        scrollPane.setViewportView(panel);
        JViewport vp = scrollPane.getViewport();

        scrollListener = new ScrollChangeListener();
        scrollPane.getViewport().addChangeListener(scrollListener);

        ui = new SelectionPanelUI(this);
        panel.setUI(ui);
        // The viewport's UI shares the panel UI's decorator, so both draw selection with the same
        // object.
        vp.setUI(new CellSelectionViewportUI(ui.getDecorator()));

        PhotoSkinLayout params = (PhotoSkinLayout) skin.getThumbnailView();
        // Starts on Y_AXIS to match the grid mode set just below.
        panel.setLayout(new PanelLayout(BoxLayout.Y_AXIS, params
                .getThumbnailSpacingX(), params.getThumbnailSpacingY(),
                params.getPanelBorderTop(), this));

        setLayoutMode(LAYOUT_GRID);
        // A press anywhere on the empty viewport takes focus into the panel, so key events reach
        // panelKeyListener.
        pressListener = new MouseAdapter() {
            @Override
			public void mousePressed(MouseEvent ev) {
                onBeforeSelect();
            }
        };
        scrollPane.getViewport().addMouseListener(pressListener);

        releaseListener = new MouseAdapter() {
            @Override
			public void mouseReleased(MouseEvent ev) {
                // Releases a cell has already consumed are ignored; a release on empty viewport
                // area without Ctrl clears the selected flag on every cell.
                if (true == ev.isConsumed())
                    return;

                if (0 == (ev.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)) {
                    setAllSelected(false);
                }
            }
        };
        scrollPane.getViewport().addMouseListener(releaseListener);

        panelKeyListener = new KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent ev) {
                // Key presses are not handled here; they all go to the skin.
                skin.dispatchKey(ev);
            }
        };
        panel.addKeyListener(panelKeyListener);

        // Copies the panel's focus state onto the selected cell so its focus mark matches the
        // panel.
        focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (null != selectedItem)
                    selectedItem.setFocused(true);
            }

            public void focusLost(FocusEvent e) {
                if (null != selectedItem)
                    selectedItem.setFocused(false);
            }
        };
        panel.addFocusListener(focusListener);
    }

    /**
     * Row and column modes scroll horizontally and never vertically (an ALWAYS horizontal policy
     * is kept, anything else becomes AS_NEEDED); grid mode scrolls only vertically. pressListener
     * goes on the bar of the active axis, and destroy removes it from the bar that matches the
     * mode at that time.
     */
    private void updateScrollPolicy() {
        int hpolicy = scrollPane.getHorizontalScrollBarPolicy();
        int vpolicy = scrollPane.getVerticalScrollBarPolicy();

        if (layoutMode == LAYOUT_COLUMN || layoutMode == LAYOUT_ROW) {
            if (hpolicy != JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS)
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            if (vpolicy != JScrollPane.VERTICAL_SCROLLBAR_NEVER)
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            // In row and column modes the panel follows the viewport height, so cells wrap into
            // columns instead of growing downward.
            panel.setTracksHeight(true);
            scrollPane.getHorizontalScrollBar().addMouseListener(pressListener);
        } else {
            if (hpolicy != JScrollPane.HORIZONTAL_SCROLLBAR_NEVER)
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            if (vpolicy != JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED)
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.getVerticalScrollBar().addMouseListener(pressListener);
            panel.setTracksHeight(false);
        }
    }

    public void applySelectionState(ImageMetrics m) {
        // Copies the values, so later changes to m do not reach this pane.
        selectionState.setValues(m.getValues());
    }

    @Override
	public void onBeforeSelect() {
        if (false == panel.isFocusOwner())
            panel.requestFocus();
    }

    public ImageMetrics getSelectionState() {
        return selectionState;
    }

    @Override
    public void setDataModel(PhotoView newModel) {
        super.setDataModel(newModel);
        newModel.installPopupTrigger(scrollPane.getViewport());
        newModel.installPopupTrigger(panel);
        PhotoViewTransferHandler th = new PhotoViewTransferHandler(newModel);
        panel.setTransferHandler(th);
        scrollPane.getViewport().setTransferHandler(th);
        if (skin instanceof PhotoQCastPanel) {
            PhotoListView plist = (PhotoListView) skin.getThumbnailView();
            plist.getListComponent().setTransferHandler(th);
        }
    }

    /**
     * The mode memory is updated before the same-cell check, so reselecting the focused cell still
     * records it. Focus and moveListener then move from the old cell to the new one, and the new
     * cell is scrolled to its nearest edge. Passing null clears the focused cell and the current
     * mode's memory.
     */
    protected void selectItem(PhotoCell cell) {
        // each data model mode (1 and 0) remembers its own selection
        if (dataModel.getMode() == PhotoView.MODE_LIST
                && primarySelection != cell)
            primarySelection = cell;
        else if (dataModel.getMode() == PhotoView.MODE_THUMBNAILS
                && secondarySelection != cell)
            secondarySelection = cell;

        if (selectedItem == cell) {
            return;
        } 
        
        if (null != selectedItem) {
            selectedItem.setFocused(false);
            selectedItem.getPanel().removeComponentListener(moveListener);
        }

        selectedItem = cell;

        if (null != selectedItem) {
            // The focus mark is drawn only when the panel owns focus; focusListener sets it later
            // otherwise.
            if (panel.isFocusOwner())
                selectedItem.setFocused(true);
            selectedItem.getPanel().addComponentListener(moveListener);
            scrollToComponent(selectedItem.getPanel(), false);
        }
        // the viewer's peer follows the photo selected while the two are in step
        if (skin instanceof ViewerContext)
            ((ViewerContext) skin).sendViewState();
    }

    /**
     * Selects or deselects every cell, as setAllSelected does.
     */
    @Override
    public void setFocusable(boolean b) {
        setAllSelected(b);
    }

    @Override
    public void setCurrentIndex(int i) {
        // Indices outside 0..items.size()-1 are ignored.
        if (i > -1 && i < items.size())
            selectItem(getItem(i));
    }

    /**
     * Redraws the cell showing the photo.
     */
    private void onItemChanged(PhotoItem item) {
        // The photo's index in the model list is used directly as an index into items, which
        // relies on the two lists staying aligned.
        int index = dataModel.getPhotos().indexOf(item);
        if (-1 != index)
            getItem(index).getPanel().repaint();
    }

    public PhotoCell getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returns the cell remembered for the current data model mode, or the focused cell for any
     * other mode.
     */
    private PhotoCell getActiveItem() {
        if (dataModel.getMode() == PhotoView.MODE_LIST) {
            return primarySelection;
        } else if (dataModel.getMode() == PhotoView.MODE_THUMBNAILS) {
            return secondarySelection;
        } else {
            return selectedItem;
        }
    }

    protected void saveSelection(int m) {
        if (m == PhotoView.MODE_LIST) {
            primarySelection = selectedItem;
        } else if (m == PhotoView.MODE_THUMBNAILS) {
            secondarySelection = selectedItem;
        }

    }

    @Override
    public Object getFirstSelected() {
        // Maps the focused cell to its photo; getLastSelected maps the current mode's remembered
        // cell instead.
        return indexToObject(selectedItem);
    }

    @Override
    public Object getLastSelected() {
        return indexToObject(getActiveItem());
    }

    private Object indexToObject(PhotoCell item) {
        // Finds the cell by reference and returns the photo at the same index; returns null when
        // the cell is null or not present.
        List photoList = dataModel.getPhotos();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (getItem(i) == item)
                return photoList.get(i);
        }
        return null;
    }

    @Override
    public void selectItem(Object item) {
        if (item instanceof ViewerItem) {
            selectItem((PhotoCell) ((ViewerItem) item).getCell());
        }
    }

    public void selectByIdentity(NodeIdentity identity) {
        // The loop does not stop at a match, so when several cells share an identity the last one
        // ends up selected.
        for (int i = 0; i < items.size(); i++) {
            PhotoCell item = (PhotoCell) items.get(i);
            if (item.getPhotoDetails().equals(identity))
                selectItem(item);
        }
    }
    public DataListener getItemListener() {
        return itemListener;
    }

    @Override
    public void applyState(PhotoItem info, boolean checked) {
        // The cell at the photo's index is cast to PhotoFileCell before its check state is set.
        int index = dataModel.getPhotos().indexOf(info);
        if (-1 == index)
            return;
        PhotoFileCell item = (PhotoFileCell) getItem(index);
        item.setChecked(checked);
    }

    public List collectIndices(boolean checked) {
        // Iterates backwards, so the indices come out in descending order; e.g. checked cells at 1
        // and 3 give [3, 1].
        List selection = new LinkedList();
        for (int i = items.size() - 1; i >= 0; --i) {
            if (checked == getItem(i).isChecked())
                selection.add(new Integer(i));
        }
        return selection;
    }

    @Override
    public void selectAll() {
        // Inverts the checked flag of each cell whose selected flag is set; unselected cells are
        // not changed.
        for (int i = items.size() - 1; i >= 0; --i) {
            PhotoCell item = getItem(i);
            if (item.isSelected())
                item.setChecked(!item.isChecked());
        }
    }

    @Override
    public void setEnabledFlag(boolean enabled) {
        // Sets the checked flag of every cell to the given value.
        for (int i = items.size() - 1; i >= 0; --i) {
            PhotoCell item = getItem(i);
            item.setChecked(enabled);
        }
    }

    public void setCheckedIndices(List indices, boolean enabled) {
        // Sorts the caller's list in place before applying the flag.
        Collections.sort(indices);
        for (Iterator iterator = indices.iterator(); iterator.hasNext();) {
            Integer index = (Integer) iterator.next();
            PhotoCell item = getItem(index.intValue());
            item.setChecked(enabled);
        }
    }

    @Override
    public void selectIndex(int i, boolean checked) {
        // Sets the checked flag, not the selected flag, with no bounds check.
        PhotoCell item = getItem(i);
        item.setChecked(checked);
    }

    @Override
    public void endUpdate() {
        // Removes every cell from both the panel and items, then re-sizes the now empty panel.
        panel.removeAll();
        items.clear();
        refreshLastComponent();
        onAfterSelect();
        panel.revalidate();
        panel.repaint();
    }

    @Override
    public void removeItemAt(int i) {
        // Only the view is changed; the data model is not touched.
        panel.remove(i);
        items.remove(i);
        refreshLastComponent();
        onAfterSelect();
        panel.revalidate();
        panel.repaint();
    }

    @Override
    public void removeItems(List indices) {
        // After sorting ascending, each earlier removal shifts later indices down by one. For [2,
        // 5], cell 2 is removed, then index 5-1=4. The caller's list is emptied.
        Collections.sort(indices);
        int needCursorPos = -1;
        int deleteCount = 0;
        while (0 < indices.size()) {
            Integer idx = (Integer) indices.remove(0);
            panel.remove(idx.intValue() - deleteCount);
            PhotoCell n = (PhotoCell) items.remove(idx.intValue() - deleteCount);
            if (getSelectedItem() == n) {
                needCursorPos = idx.intValue() - deleteCount;
            }
            ++deleteCount;
        }

        // If the focused cell was removed, the cell just before its old slot gets focus, or slot
        // 0; e.g. removed at 3, so 2 is selected. With no cells left, nothing is selected.
        if (-1 != needCursorPos) {
            int i = needCursorPos - 1;
            if (i < 0)
                i = 0;
            if (i < panel.getComponentCount())
                selectItem(getItem(i));
        }

        // Deferred so the size and last-component checks see the panel after the removals have
        // settled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshLastComponent();
                onAfterSelect();
                panel.revalidate();
                panel.repaint();
            }
        });
    }

    public void removeByChecked(boolean checked) {
        // Removal goes through the data model, given indices in the descending order
        // collectIndices produces.
        List indices = collectIndices(checked);
        dataModel.removeIndices(indices);
    }

    @Override
    public void beginUpdate() {
        // getAllItems returns the indices of cells whose selected flag is set, so only those cells
        // are removed.
        removeItems(getAllItems());
    }

    public void removePhotoAt(int i) {
        dataModel.removePhoto(i);
        if (skin instanceof PhotoQCastPanel) {
            ((PhotoQCastPanel) skin).refreshQCast();
        }

    }

    @Override
    public void setIndexSelected(int i, boolean checked) {
        // Indices outside the panel's child range are ignored.
        if (i < 0 || i > panel.getComponentCount() - 1)
            return;
        PhotoCell item = getItem(i);
        item.setSelected(checked);

    }

    @Override
    public List getSelectionList() {
        List list = new LinkedList();
        int count = items.size();
        Iterator photoIter = dataModel.getPhotos().iterator();
        for (int i = 0; i < count; i++) {
            PhotoCell item = getItem(i);
            Object photo = photoIter.next();

            if (item.isChecked()) {
                list.add(photo);
            }
        }
        return list;
    }

    public List getVisibleItems() {
        // The vector is sized to the item count, and each cell's photo details go into the slot
        // named by its position's x; unfilled slots stay null.
        Vector iconList = new Vector();
        for (int i = 0, c = items.size(); i < c; i++)
            iconList.setSize(c);
        for (int i = 0, c = items.size(); i < c; i++) {
            PhotoCell item = getItem(i);
            Point pos = item.getPosition();
            if (pos.x >= 0 && pos.x < iconList.size())
                iconList.set(pos.x, item.getPhotoDetails());
        }
        return iconList;
    }
    @Override
	public List getSelectedItems() {
        // Returns the photos at the indices of cells whose selected flag is set, in panel order.
        LinkedList list = new LinkedList();
        List photoList = dataModel.getPhotos();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (getItem(i).isSelected()) {
                list.add(photoList.get(i));
            }
        }
        return list;
    }

    @Override
    public List getAllItems() {
        // Despite the name, only indices of cells with the selected flag set are returned,
        // ascending, as Integer objects.
        LinkedList list = new LinkedList();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (getItem(i).isSelected())
                list.add(new Integer(i));
        }
        return list;
    }

    /**
     * Moves layoutListener onto the current last child, so moving or resizing the final cell
     * triggers onAfterSelect; when the panel is empty no child is watched.
     */
    private void refreshLastComponent() {
        int n = panel.getComponentCount();
        Component last = null;
        if (0 < n)
            last = panel.getComponent(n - 1);

        if (last == lastComponent)
            return;

        if (null != lastComponent) {
            lastComponent.removeComponentListener(layoutListener);
            lastComponent = null;
        }

        if (null != last) {
            lastComponent = last;
            last.addComponentListener(layoutListener);
        }
    }

    public void replaceItem(ViewerItem other) {
        // The viewer's cell takes the place of the first cell whose identity matches, in both
        // panel and items. The focus, moveListener and both mode memories move to the new cell
        // too. Without a match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            PhotoCell current = (PhotoCell) items.get(i);
            if (current.getPhotoDetails().equals(other.getIdentity())) {
                PhotoCell cell = (PhotoCell) other.getCell();
                cell.installListeners();
                JComponent cc = cell.getPanel();
                panel.remove(i);
                panel.add(cc, i);
                items.setElementAt(cell, i);

                if (selectedItem == current) {
                    current.getPanel().removeComponentListener(moveListener);
                    selectedItem = cell;
                    cc.addComponentListener(moveListener);
                }
                if (primarySelection == current)
                    primarySelection = cell;
                if (secondarySelection == current)
                    secondarySelection = cell;
                cc.setVisible(true);

                refreshLastComponent();
                onAfterSelect();
                panel.revalidate();
                panel.repaint();
                return;
            }
        }
    }

    private static int gridIndexToPosition(int index,
            int gridDimension, int thumbnailDimension) {
        int position;
        if (gridDimension == 0)
            throw new IllegalArgumentException(
                    "Y count of thumnails can not be 0");

        position = (int) Math.floor(index / gridDimension) + index
                % gridDimension * thumbnailDimension;
        return position;
    }

    /**
     * Returns (x, y) as (column, row). Grid fills rows: with rect.x=4, index 6 gives (2, 1). Row
     * fills columns: with rect.y=3, index 7 gives (2, 1). Column puts every cell on row 0.
     */
    private static Point computeGridPosition(int index, int nIcons, Point rect,
            int orientation) {
        switch (orientation) {
        case LAYOUT_ROW:
            return new Point(index / rect.y, index % rect.y);
        case LAYOUT_COLUMN:
            return new Point(index, 0);
        case LAYOUT_GRID:
            return new Point(index % rect.x, index / rect.x);
        default:
            throw new IllegalStateException(
                    "Thumbnails orientation is not set correctly");
        }
    }

    /**
     * Derives the grid size from the first cell's preferred size plus spacing, with at least 1 per
     * line. In grid mode, panel width 600 and cell 140 with spacing 10 give 600/150 = 4 per row;
     * 10 icons give y = 10/4 + 10%4 = 4. Other modes divide height the same way.
     */
    public Point getScrollPosition() {
        int nIcons = items.size();
        if (nIcons == 0)
            return new Point(0, 0);
        PhotoCell anyCell = (PhotoCell) items.elementAt(0);
        Dimension iconSize = new Dimension(anyCell.getPreferredWidth(),
                anyCell.getPreferredHeight());

        PhotoSkinLayout params = (PhotoSkinLayout) skin.getThumbnailView();
        int marginX = params.getThumbnailSpacingX();
        int marginY = params.getThumbnailSpacingY();

        if (layoutMode == LAYOUT_GRID) {
            Dimension parentRect = panel.getSize();
            // A zero cell width becomes 1, so the division below cannot be by zero.
            int w = iconSize.width == 0 ? 1 : iconSize.width + marginX;
            int nRowIcon = Math.max(
                    (int) Math.floor((double) parentRect.width / (double) w),
                    1);
            int nColumnIcon = nIcons / nRowIcon + nIcons % nRowIcon;
            return new Point(nRowIcon, nColumnIcon);
        } else {
            SkinComponent thumbnailView = skin.getThumbnailView();
            Dimension parentRect;
            if (thumbnailView instanceof PhotoViewerSkin)
                parentRect = ((PhotoViewerSkin) thumbnailView).getMainSplitter()
                        .getSize();
            else
                parentRect = panel.getSize();
            int h = iconSize.height == 0 ? 1 : iconSize.height + marginY;
            int nColumnIcon = Math.max(
                    (int) Math.floor((double) parentRect.height / (double) h),
                    1);
            int nRowIcon = nIcons / nColumnIcon + nIcons % nColumnIcon;
            return new Point(nRowIcon, nColumnIcon);
        }
    }

    public void setScrollable(boolean b) {
        // A false argument is ignored only in column mode; true always recomputes positions. With
        // no cells nothing happens.
        if (!b && layoutMode == LAYOUT_COLUMN)
            return;
        int nIcons = items.size();
        if (nIcons == 0)
            return;

        Point rect2 = getScrollPosition();
        for (int i = 0; i < nIcons; i++) {
            PhotoCell cell = (PhotoCell) items.elementAt(i);
            cell.setPosition(computeGridPosition(i, nIcons, rect2, layoutMode));
        }
    }

    @Override
    public void moveItems(List items, int before) {
        if (-1 == before)
            before = panel.getComponentCount();

        int picCount = 0;
        for (ListIterator iter = items.listIterator(); iter.hasNext(); ++picCount) {
            Object photoObj = iter.next();

            PhotoCell cell = null;
            if (photoObj instanceof PhotoItem) {
                PhotoItem fileItem = (PhotoItem) photoObj;
                File photo = new File(fileItem.getPath());
                cell = new PhotoFileCell((PhotoSkinLayout) skin.getThumbnailView(), this, photo,
                		fileItem);
                cell.installListeners();
                before = qnext.external.services.lib.util.common.Bounds.clamp(0, panel.getComponentCount(), before);
                int insertAt;
                // Inserting at the current count becomes -1, which Container.add treats as append;
                // items then uses add so both lists stay aligned.
                if (before == panel.getComponentCount())
                    insertAt = -1;
                else
                    insertAt = before;
                panel.add(cell.getPanel(), insertAt);
                if (-1 == insertAt)
                    this.items.add(cell);
                else
                    this.items.insertElementAt(cell, insertAt);
            } else if (photoObj instanceof ViewerItem) {
                cell = (PhotoCell) ((ViewerItem) photoObj).getCell();
                cell.installListeners();
                JComponent comp = cell.getPanel();
                panel.add(comp, before);
                this.items.insertElementAt(cell, before);
                comp.setVisible(true);
            }

            setScrollable(true);
            if (0 == ((LAYOUT_GRID == layoutMode) ? picCount : before)) {
                selectItem(cell);
                secondarySelection = cell;
                primarySelection = cell;
            }
            ++before;
        }
        refreshLastComponent();
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Returns null when the last cell's bottom edge is 0 (not yet laid out), so onAfterSelect does
     * nothing. Grid mode has width 0 and height equal to that bottom edge plus spacing. Column
     * mode has width (first cell width + spacing) times the count.
     */
    Dimension computePreferredSize(int mode) {
        int h = 0;
        if (null != lastComponent) {
            h = lastComponent.getLocation().y
                    + (int) lastComponent.getSize().getHeight();
            if (0 == h)
                h = -1;
        }
        if (0 <= h) {
            int width, height;
            PhotoSkinLayout params = (PhotoSkinLayout) skin
                    .getThumbnailView();
            int n = panel.getComponentCount();
            if (mode == LAYOUT_COLUMN) {
                if (n != 0)
                    width = (panel.getComponent(0).getWidth() + params
                            .getThumbnailSpacingX())
                            * n;
                else
                    width = panel.getParent().getWidth();
                height = panel.getParent().getHeight();
            } else if (mode == LAYOUT_GRID) {
                width = 0;
                height = h + params.getThumbnailSpacingY();
            } else if (mode == LAYOUT_ROW) {
                if (n != 0) {
                    SkinComponent thumbnailView = skin.getThumbnailView();
                    Dimension parentRect;
                    if (thumbnailView instanceof PhotoViewerSkin)
                        parentRect = ((PhotoViewerSkin) thumbnailView).getMainSplitter()
                                .getSize();
                    else
                        parentRect = panel.getSize();
                    // Row mode: parent height 450 and cell height 140 with spacing 10 give 3 rows;
                    // 7 cells need ceil(7/3)=3 columns, so width 3*150=450. Zero rows counts as 1.
                    int rows = parentRect.height
                            / (panel.getComponent(0).getHeight() + params
                                    .getThumbnailSpacingY());
                    width = (int) Math.ceil((float) n / (rows == 0 ? 1 : rows))
                            * (panel.getComponent(0).getWidth() + params
                                    .getThumbnailSpacingX());
                } else
                    width = panel.getParent().getWidth();
                height = panel.getParent().getHeight();
            } else {
                width = panel.getParent().getWidth();
                height = panel.getParent().getHeight();
            }

            return new Dimension(width, height);
        }
        return null;
    }

    @Override
    public void onAfterSelect() {
        // Acts only when the computed size differs from the current preferred size. The scroll to
        // the active cell is deferred so it uses the layout at the new size, and skipRelayout
        // cancels that scroll just once.
        Dimension oldSize = panel.getPreferredSize();
        Dimension size = computePreferredSize(layoutMode);
        if (size != null && !oldSize.equals(size)) {
            panel.setPreferredSize(size);
            panel.revalidate();
            if (!skipRelayout) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        PhotoCell active = getActiveItem();
                        if (null == active)
                            return;
                        JComponent panel = active.getPanel();
                        scrollToComponent(panel, true);
                    }
                });
            } else {
                skipRelayout = false;
            }
        }
    }

    @Override
    public void insertItems(List items, int componentIndex) {
        if (items == null)
            return;

        if (items.size() < 1)
            return;
        if (componentIndex < 0 || componentIndex > panel.getComponentCount() - 1)
            return;

        PhotoCell select = null;

        Vector selectedItems = new Vector();
        boolean insertsInTail = true;
        int insertionPoint = componentIndex;
        int offset = 0;

        for (int i = items.size() - 1; i > -1; i--) {

            int index = ((Integer) items.get(i)).intValue();

            if (index <= -1 || index >= panel.getComponentCount())
                continue;
            if (panel.getComponent(index) == null)
                continue;

            PhotoCell item = (PhotoCell) this.items.remove(index);
            if (item == getSelectedItem()) {
                select = item;
                selectItem(null);
            }

            panel.remove(index);
            selectedItems.add(0, item);
            // offset counts removed cells in front of the target. When all of them were in front,
            // they go after the target cell. Moving [1, 2] to 4 in 0..5 gives shift 4-2+1=3 and
            // order 0,3,4,1,2,5; moving [4] to 1 gives 0,4,1,2,3,5.
            if (index < componentIndex)
                ++offset;
            else
                insertsInTail = false;
        }

        int insert_count = selectedItems.size();
        int shift = insertionPoint - offset;
        if (true == insertsInTail)
            shift++;

        for (int j = 0; j < insert_count; j++) {
            PhotoCell item = (PhotoCell) selectedItems.elementAt(j);
            panel.add(item.getPanel(), shift);
            this.items.add(shift, item);
            // Moved cells keep their selected flag set so the moved group stays highlighted.
            item.setSelected(true);
            shift++;
        }

        dataModel.moveItems(items, componentIndex);
        if (null != select)
            selectItem(select);
        refreshLastComponent();
        panel.revalidate();

    }

    @Override
    public int indexAt(java.awt.Point viewPoint) {
        if (null == viewPoint)
            return -1;
        // A point on the panel between cells returns the panel itself, which is not one of its
        // children, so the result is -1.
        Component cell = panel.getComponentAt(viewPoint);
        if (null == cell)
            return -1;
        int n = panel.getComponentCount();
        for (int i = 0; i < n; i++) {
            if (panel.getComponent(i) == cell)
                return i;
        }
        return -1;
    }

    public PhotoCell findByIdentity(NodeIdentity id) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            PhotoCell item = getItem(i);
            if (item.getPhotoDetails().equals(id))
                return item;
        }
        return null;
    }

    @Override
    public void setAllSelected(boolean focused) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            PhotoCell ph = getItem(i);
            ph.setSelected(focused);
        }
    }

    public void setSelectedExcept(boolean selected, PhotoCell except) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            PhotoCell ph = getItem(i);
            if (ph != except)
                ph.setSelected(selected);
        }
    }

    /**
     * Sets the selected flag on every cell from whichever of p1 or p2 comes first in panel order
     * through the other one, both included. If neither is present nothing changes; if only one is,
     * selection runs to the end.
     */
    public void selectBetween(PhotoCell p1, PhotoCell p2) {
        PhotoCell start = null, end = null;
        int n = items.size();
        for (int i = 0; i < n; i++) {
            PhotoCell ph = getItem(i);
            if (null == start) {
                if (p1.equals(ph)) {
                    start = p1;
                    end = p2;
                    start.setSelected(true);
                }
                if (p2.equals(ph)) {
                    start = p2;
                    end = p1;
                    start.setSelected(true);
                }
            }

            if (null != start) {
                ph.setSelected(true);
                if (null != end && end.equals(ph))
                    return;
            }
        }
    }

    public void refreshItems() {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            PhotoCell ph = getItem(i);
            // Every cell gets the same shared ImageMetrics object, then the size is recomputed.
            ph.setImageMetrics(selectionState);
        }
        onAfterSelect();
        panel.revalidate();
        panel.repaint();
    }

    JScrollBar getActiveScrollBar() {
        JScrollBar scrollBar;
        // Grid mode scrolls vertically; row and column scroll horizontally.
        if (layoutMode == LAYOUT_GRID)
            scrollBar = scrollPane.getVerticalScrollBar();
        else
            scrollBar = scrollPane.getHorizontalScrollBar();
        return scrollBar;
    }
    /**
     * Returns early when the cell already lies within pos+margin to pos+extent-compDim-margin.
     * When thumbnailHeight is true, the cell goes to the far edge, or to the centre in column
     * mode. Otherwise it moves to the nearer edge.
     */
    public void scrollToComponent(Component comp, boolean thumbnailHeight) {
        JScrollBar scrollBar = getActiveScrollBar();
        int scrollTo = layoutMode == LAYOUT_GRID ? comp.getY() : comp.getX();

        int extent = scrollBar.getModel().getExtent();
        int pos = scrollBar.getValue();

        PhotoSkinLayout params = (PhotoSkinLayout) skin
                .getThumbnailView();
        int margin = layoutMode == LAYOUT_GRID ? params
                .getThumbnailSpacingY() : params.getThumbnailSpacingX();

        int compDim = layoutMode == LAYOUT_GRID ? comp.getHeight() : comp
                .getWidth();
        int growParentDim = pos + extent - compDim - margin;
        int shrinkParentDim = pos + margin;

        if (shrinkParentDim <= scrollTo && scrollTo <= growParentDim) {
            return;
        }

        int maxOffset = extent - compDim - margin;

        if (thumbnailHeight) {
            int newPos = scrollTo
                    - (layoutMode == LAYOUT_COLUMN ? maxOffset / 2 : maxOffset);

            scrollBar.setValue(newPos);
        } else {
            int newPos;

            // With extent 600, cell 140 and margin 10, maxOffset is 450. At pos 0 a cell at 700 is
            // nearer the end (250 against 690), so newPos is 700-450=250, which leaves 10 px after
            // the cell.
            int toStart = Math.abs(shrinkParentDim - scrollTo);
            int toEnd = Math.abs(growParentDim - scrollTo);
            if (toStart < toEnd) {
                newPos = scrollTo - margin;
            } else {
                newPos = scrollTo - maxOffset;
            }
            scrollBar.setValue(newPos);
        }
    }

    /**
     * First tries the PhotoCell stored as a SkinnedPanel's user data, then falls back to matching
     * the component by index among the panel's children; null input is logged and gives null.
     */
    protected PhotoCell findItem(Component comp) {
        if (null == comp) {
            qnext.external.services.develop.log.ErrorLog.log("Invalid input component!!!",
                    qnext.external.services.develop.log.ErrorLog.ErrorLevel.ERROR, true);
            return null;
        }
        if (comp instanceof SkinnedPanel) {
            Object userData = ((SkinnedPanel) comp).getUserData();
            if (userData instanceof PhotoCell)
                return (PhotoCell) userData;
        }

        int c = panel.getComponentCount();
        for (int i = 0; i < c; ++i) {
            if (comp.equals(panel.getComponent(i)))
                return (PhotoCell) items.get(i);
        }
        return null;
    }

    protected PhotoCell getItem(int i) {
        return (PhotoCell) items.get(i);
    }

    protected PhotoCell findItemAt(Point p) {
        // A point between cells, or on a component that is not a child cell, gives null.
        Component comp = panel.getComponentAt(p);
        PhotoCell item = null;
        if (null != comp)
            item = findItem(comp);
        return item;
    }

    /**
     * Returns the child index of comp, or -1 for null or for a component not in the panel.
     */
    protected int indexOfComponent(Component comp) {
        if (null == comp) {
            qnext.external.services.develop.log.ErrorLog.log("Invalid input component!!!",
                    qnext.external.services.develop.log.ErrorLog.ErrorLevel.ERROR, true);
            return -1;
        }

        int c = panel.getComponentCount();
        for (int i = 0; i < c; ++i) {
            if (comp.equals(panel.getComponent(i)))
                return i;
        }
        return -1;
    }

    public Point getViewPosition() {
        return ui.getDragPoint();
    }

    private class ScrollChangeListener implements ChangeListener {
        /**
         * On each viewport change, turns the overlay on for every cell whose top y lies from
         * value-height to value+extent; e.g. value 300, extent 600 and height 140 cover y 160 to
         * 900. Y coordinates are used in every layout mode.
         */
        public void stateChanged(ChangeEvent e) {
            JScrollBar scrollBar = getActiveScrollBar();
            for (int i = 0; i < panel.getComponentCount(); ++i) {
                PhotoCell item = getItem(i);
                Component comp = item.getPanel();
                int pos;
                pos = comp.getY();
                int extent = scrollBar.getModel().getExtent();
                int growMax = scrollBar.getValue();
                int growMin = growMax - comp.getHeight();
                growMax += extent;
                boolean visible;
                if (growMin <= pos && pos <= growMax)
                    visible = true;
                else
                    visible = false;
                item.setOverlay(visible);
            }
        }
    }

    /**
     * Registered only on the last cell; any move or resize of it can change the panel's needed
     * size.
     */
    protected class ThumbnailResizeListener extends ComponentAdapter {
        @Override
		public void componentMoved(ComponentEvent e) {
            onAfterSelect();
        }
        @Override
		public void componentResized(ComponentEvent e) {
            onAfterSelect();
        }
    }

    /**
     * Registered only on the focused cell, and recentres it with the far-edge scroll whenever
     * layout moves it.
     */
    private class ThumbnailMoveListener implements ComponentListener {
        public void componentHidden(ComponentEvent e) {
        }
        public void componentMoved(ComponentEvent e) {
            PhotoCell cell = getSelectedItem();
            if (null == cell)
                return;
            JComponent comp = cell.getPanel();
            scrollToComponent(comp, true);
        }
        public void componentResized(ComponentEvent e) {
        }
        public void componentShown(ComponentEvent e) {
        }
    }

    @Override
    public void destroy() {
        // Only the first call goes on to teardown; later calls find DESTROYED and return.
        if (0 == destroyState) {
            synchronized (this) {
                if (0 == destroyState)
                    destroyState = DESTROYED;
            }
        } else if (DESTROYED == destroyState)
            return;

        // The scroll bar is chosen from the current mode to match the one updateScrollPolicy last
        // used.
        if (layoutMode == LAYOUT_GRID)
            scrollPane.getVerticalScrollBar().removeMouseListener(pressListener);
        else
            scrollPane.getHorizontalScrollBar().removeMouseListener(pressListener);
        scrollPane.getViewport().removeMouseListener(pressListener);
        scrollPane.getViewport().removeMouseListener(releaseListener);
        scrollPane.getViewport().setUI(null);
        scrollPane.getViewport().removeChangeListener(scrollListener);
        panel.removeKeyListener(panelKeyListener);
        panel.removeFocusListener(focusListener);
        panel.setTransferHandler(null);
        scrollPane.getViewport().setTransferHandler(null);

        panel.setUI(null);
        panel.setUserData(null);
        dataModel.uninstallPopupTrigger(scrollPane.getViewport());
        dataModel.uninstallPopupTrigger(panel);
        panel.removeAll();
        panel.setUserData(null);

        // Cells are destroyed after the panel drops them, but items itself is not cleared.
        for (int i = 0; i < items.size(); ++i)
            ((qnext.external.services.lib.external.util.lifecycle.Destroyable) items.get(i)).destroy();

        super.destroy();
    }

    @Override
    public void setVisibleFlag(boolean visible) {
        // Enables or disables the panel; canSelect reports this same enabled state.
        panel.setEnabled(visible);
    }

    @Override
    public boolean canSelect() {
        return panel.isEnabled();
    }

    /**
     * Stored and returned only; no method in this class reads the flag.
     */
    public boolean isUpdating() {
        return updating;
    }
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
