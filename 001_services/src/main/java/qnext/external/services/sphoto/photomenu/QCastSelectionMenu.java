/*
 * Shows the album photos from the skin's PhotoListView as a grid or a sortable table, and
 * remembers which items are marked in a set that canSelect consults. Marks change through
 * setSelected, which also paints the state onto the current view. After insertPhotos or setMode,
 * syncSelection re-marks photos whose path equals a remembered item. The popup offers
 * add-to-q-cast, full view and properties; onPopupShowing enables them by selection count and
 * needs addExtraMenuItems to have run first. The two resize methods flip the selection toggle and
 * relayout on the Swing event thread.
 */
package qnext.external.services.sphoto.photomenu;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.sorting.SortableTable;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.cell.PhotoTablePanel;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.services.api.SkinAPI;

/**
 * QCastSelectionMenu provides a right-click menu whose items
 * operate on the selected photos, and keeps track of the
 * items that are marked as selected.
 */
public abstract class QCastSelectionMenu extends PhotoView {

    /**
     * Sets the mode to full-single view
     */
    protected JMenuItem fullViewItem;

    /**
     * Menu item for viewing the properties of a photo.
     */
    private JMenuItem propertiesItem;

    /**
     * Adds the selected photos to the q-cast
     */
    private JMenuItem addToQCastItem;

    /**
     * Button for toggling selection mode.
     */
    private JToggleButton selectToggle;

    /**
     * Marks kept across view changes; membership follows the items' equals and hashCode, and
     * PhotoMenu.canSelect defers to this set through canSelect.
     */
    protected Collection selectedItems = new HashSet();

    public QCastSelectionMenu(SkinContext skinContext, JToggleButton toggleButton) {
        super(skinContext);
	selectToggle = toggleButton;
	// Starts in grid layout, like the PhotoMenu it is paired with.
	listView.setLayoutMode(ThumbnailPane.LAYOUT_GRID);
    }
    @Override
    public ThumbnailPane createListView() {
        InstanceTable table = null;

        // Without a PhotoListView there is no album pane, so no list view is built.
        if (!(host.getThumbnailView() instanceof PhotoListView)) {
            return null;
        }
        InstanceScrollPane scrollPane = ((PhotoListView)host.getThumbnailView()).getAlbumScrollPane();
        ThumbnailPane view = new ThumbnailPane(scrollPane, host, true, false);
        view.panel.setToolTipText(this.getString(SkinLocalePhoto.thumbnailFullViewTitle));
        return view;
    }

    @Override
    public PhotoTablePanel createDetailView() {
        
        InstanceTable table = null;

        if (!(host.getThumbnailView() instanceof PhotoListView)) {
            return null;
        }
        PhotoListView listView = (PhotoListView)host.getThumbnailView();
        table = listView.getAlbumTable();
        SkinAPI skinAPI = host.getThumbnailView().getSkinApi();
        // The album table is wrapped for sorting and set to its default state before the panel is
        // built around it.
        SortableTable sortTable = new SortableTable(skinAPI, table, (qnext.external.services.common.gui.skin.SkinContainer)host.getThumbnailView());
        sortTable.initDefault();
        
        return new PhotoTablePanel(sortTable, host, false);
    }

    @Override
    public PhotoSideMenu createViewHelper() {
        return null;
    }

    /**
     * Adds this menu's items to the given popup menu.
     */
    @Override
    public void addExtraMenuItems(JPopupMenu menu) {
        SkinMenu skinMenu = host.getSkin().getUtility().getSkinMenu();

        // The listener compares the event source with the fields at click time, so only the items
        // from the latest call to this method act.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Add-to-q-cast acts only when the host is a PhotoMenuProvider, copying the
                // selected photos into its photo menu at index -1; PhotoMenu.insertPhotos then
                // marks the copies in that menu's selection menu.
                Object source = evt.getSource();
                if (source == fullViewItem) {
                    ((PhotoSkinLayout) host.getThumbnailView()).showFullView();
                } else if (source == propertiesItem) {
                    ((PhotoActionController) host.getThumbnailView().getItemController()).showProperties(null);
                } else if (source == addToQCastItem && host instanceof PhotoMenuProvider) {
                    ((PhotoMenuProvider) host).getPhotoMenu().addCopiedItems(getSelectedPhotos(), -1);
                }
            }
        };



        // Items go in as add-to-q-cast, full view, the selection items, the items from buildMenu,
        // then properties, split by separators; the three item fields are reassigned on each call.
        addToQCastItem = skinMenu.constructMenuItem("Photo.MenuItem.AddToQCast", null, listener, menu, 0);
        skinMenu.addSeparator(menu);
        fullViewItem = skinMenu.constructMenuItem("Photo.MenuItem.FullView", null, listener, menu, 0);
        skinMenu.addSeparator(menu);

        // Add selection-related items
        addSelectionItems(menu);

        skinMenu.addSeparator(menu);
        skinMenu.addSeparator(menu);

        buildMenu(menu);
        skinMenu.addSeparator(menu);
        propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties", null, listener, menu, 0);
    }

    @Override
    public void onPopupShowing() {
        List<PhotoImage> list = getSelectedPhotos();
        boolean hasList = (null != list && 0 < list.size());
        // First, enable or disable all items as needed

        boolean hasView = hasList && (getCurrentView() instanceof ThumbnailPane);
        // Calls setEnabled on items created by addExtraMenuItems, so that method must have run
        // before the popup shows.
        propertiesItem.setEnabled(hasList);
        fullViewItem.setEnabled(hasList);
        int nSelected = getSelectedPhotos().size();
        // With an empty selection all three items end up disabled.
        addToQCastItem.setEnabled(nSelected > 0);
    }
    /**
     * Overridden with an empty body, so a path change does nothing in this view.
     */
    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public boolean canSelect(Object item) {
        // An item is selectable only while it is in the marked set.
        return selectedItems.contains(item);
    }
    public void setSelected(Object item, boolean select) {
        // The lock covers the set and the view update so they change together; a duplicate add or
        // a missing remove leaves the set as is but still reapplies the state to the view.
        synchronized (this) {
            if (select) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            // Every item must be a PhotoItem; otherwise the cast fails after the set has already
            // changed.
            getCurrentView().applyState((PhotoItem)item, select);
        }
    }

    public void setSelectedItems(List items, boolean select) {
	// Marks or unmarks each item in turn; the list must not be null.
	Iterator iter = items.iterator();
	while (iter.hasNext()) {
	    setSelected(iter.next(), select);
	}
    }
    /**
     * Marks the photos whose path matches a previously selected item as selected.
     */
    protected void syncSelection() {
	synchronized (this) {
	    Iterator iter = photos.iterator();
	    List remove = new LinkedList();
	    // remove is a working copy of the marks, so setSelected can add to selectedItems while the
	    // copy is walked.
	    if (selectedItems != null && selectedItems.size() > 0) {
		remove.addAll(selectedItems);
		while (iter.hasNext()) {
		    PhotoItem obj = (PhotoItem) iter.next();
		    Iterator iter2 = remove.iterator();
		    while (iter2.hasNext()) {
			PhotoItem obj2 = (PhotoItem) iter2.next();
			// Matching is by path, so a new PhotoItem with a remembered path is marked; each
			// remembered entry is used once, e.g. marks {A at p1} against photos [B at p1, C at
			// p1] mark B only.
			if (obj2.getPath().equals(obj.getPath())) {
			    // The photo itself joins selectedItems; the remembered entry stays in the set.
			    setSelected(obj, true);
			    remove.remove(obj2);
			    // Leaving the inner loop right after the removal keeps iter2 from stepping on in
			    // the list it was walking.
			    break;
			}
		    }
		}
	    }
	}
    }
    @Override
    public void setMode(int mode) {
	super.setMode(mode);
	// Marks are reapplied after the superclass has switched the mode.
	syncSelection();
    }

    @Override
    public void insertPhotos(List items, int index) {
	super.insertPhotos(items, index);
	// Inserted photos whose paths match a remembered mark come in marked.
	syncSelection();
    }

    public void unselectAndResize() {
	// Toggle and resize are posted to the Swing event thread and run later, so callers on any
	// thread may use this; the host must be a PhotoQCastPanel.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    selectToggle.setSelected(false);
		    ((PhotoQCastPanel)host).getSkin().getSkinContentPane().resizeComponents();
		}
	    });
    }
    public void selectAndResize() {
	// Same as unselectAndResize, but switches the toggle on.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    selectToggle.setSelected(true);
		    ((PhotoQCastPanel)host).getSkin().getSkinContentPane().resizeComponents();
		}
	    });
    }
}
