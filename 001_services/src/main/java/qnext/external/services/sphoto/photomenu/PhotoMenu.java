package qnext.external.services.sphoto.photomenu;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.sorting.SortableTable;
import qnext.external.services.sphoto.albumshare.AlbumTreeEditorListener;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.thumbnail.view.PhotoSkinController;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.cell.PhotoTablePanel;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.services.api.SkinAPI;

/**
 * PhotoMenu provides a right-click menu whose items
 * operate on the selected photos.
 */
public abstract class PhotoMenu extends PhotoView {

    /**
     * Menu item that shows the album cover through the view's listener.
     */
    protected JMenuItem qCastItem;

    /**
     * Sets the mode to full-single view
     */
    protected JMenuItem fullViewItem;

    /**
     * Removes the photo from the q-cast
     */
    protected JMenuItem removeFromQCastItem;

    /**
     * Menu item for viewing the properties of a photo.
     */
    protected JMenuItem propertiesItem;

    /**
     * Menu items for rotating the selected photos.
     */
    protected JMenuItem rotateClockwiseItem;
    protected JMenuItem rotateCounterClockwiseItem;

    /**
     * Menu item for toggling the thumbnail details on or off
     */
    protected JMenuItem thumbnailDetailsItem;
    protected JMenuItem thumbnailsOnlyItem;

    /**
     * Selection menu that decides which items can be selected, may be null
     */
    protected QCastSelectionMenu selectionMenu;

    /**
     * Set the target object that should be hidden/shown when the items are present/not present.
     */
    private JComponent visibilityTarget;

    /**
     * Creates a new PhotoMenu for the given skin context,
     * using the given selection menu.
     */
    public PhotoMenu(SkinContext skinContext, QCastSelectionMenu selMenu) {
        // The constructor runs before this field is assigned, so any selection check made during
        // super construction sees a null menu and allows everything.
        super(skinContext);
        selectionMenu = selMenu;
        // Every createViewHelper in this file returns null, so this block runs only if a subclass
        // overrides it.
        if (null != viewHelper) {
            viewHelper.setComboBox(getComboBox());
            // The cast assumes the thumbnail view is a PhotoSkinLayout; any other view throws
            // ClassCastException here.
            PhotoSkinLayout layout = (PhotoSkinLayout)skinContext.getThumbnailView();  
            viewHelper.setFormatter(layout.getFormatter());
        }
        // Uses listView, which createListView leaves null when the host's view is not a
        // PhotoSkinLayout, so that case fails here with a NullPointerException.
        listView.setLayoutMode(ThumbnailPane.LAYOUT_GRID);
    }
    @Override
    public ThumbnailPane createListView() {
        // get scroll pane from host panel.
        if (!(host.getThumbnailView() instanceof PhotoSkinLayout)) {
            // Returning null tells the caller that no list view is available for this host.
            return null;
        }
        InstanceScrollPane scrollPane = ((PhotoSkinLayout)host.getThumbnailView()).getScrollPane();
        ThumbnailPane view = new ThumbnailPane(scrollPane, host, true, false);
        view.panel.setToolTipText(this.getString(SkinLocalePhoto.thumbnailFullViewTitle));
        return view;
    }


    @Override
    public PhotoTablePanel createDetailView() {
        // get table view from host panel.
        if (!(host.getThumbnailView() instanceof PhotoSkinLayout)) {
            return null;
        }
        PhotoSkinLayout layout = (PhotoSkinLayout)host.getThumbnailView();
        InstanceTable table = layout.getTable();
        // A layout without a table gets no detail view rather than a sortable table wrapped around
        // null.
        if (null == table) {
            return null;
        }
        SkinAPI skinAPI = ((qnext.external.services.common.gui.skin.SkinContainer)layout).getSkinApi();
        SortableTable sortTable = new SortableTable(skinAPI, table, (qnext.external.services.common.gui.skin.SkinContainer) layout);
        // init runs before the table is handed to the panel, so the panel never sees an
        // uninitialised table.
        sortTable.initDefault();
        
        return new PhotoTablePanel(sortTable, host, true);
    }

    @Override
    public PhotoSideMenu createViewHelper() {
        return null;
    }
    
    /**
     * Unlike the create methods, this has no instanceof check and throws if the thumbnail view is
     * not a PhotoSkinLayout.
     */
    public JComboBox getComboBox() {
        // get combo box from host panel.
        return ((PhotoSkinLayout)host.getThumbnailView()).getComboBox();
    }

    /**
     * Updates the selected photos with the new index.
     */
    public void updateListeners(int index) {
        // Update the selected photos with the new index
        for (PhotoImage image : (List<PhotoImage>) getSelectedPhotos()) {
            // Every selected photo gets the same index; with no selection nothing changes.
            image.setIndex(index);
        }
    }

    /**
     * Adds this menu's items to the given popup menu.
     */
    @Override
    public void addExtraMenuItems(JPopupMenu menu) {
        SkinMenu skinMenu = host.getSkin().getUtility().getSkinMenu();

        // One listener serves every item and dispatches on the event source by identity, so each
        // item field must hold the exact instance that was built below.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Object source = evt.getSource();
                if (source == qCastItem) {
                    ((AlbumTreeEditorListener)host.getThumbnailView().getItemController()).showAlbumCover();
                } else if (source == removeFromQCastItem) {
                    removeSelectedPhotos();
                } else if (source == fullViewItem) {
                    ((PhotoSkinLayout) host.getThumbnailView()).showFullView();
                } else if (source == propertiesItem) {
                    ((PhotoActionController) host.getThumbnailView().getItemController()).showProperties(null);
                } else if (source == rotateClockwiseItem) {
                    ((PhotoActionController) host.getThumbnailView().getItemController()).onActivate();
                } else if (source == rotateCounterClockwiseItem) {
                    ((PhotoActionController) host.getThumbnailView().getItemController()).onDeactivate();
                }

            }
        };


        // The fields are reassigned each time the popup is built, so the listener compares against
        // the most recently built items.
        removeFromQCastItem = skinMenu.constructMenuItem("Photo.MenuItem.RemoveFromQCast", null, listener, menu, 0);
        skinMenu.addSeparator(menu);
        fullViewItem = skinMenu.constructMenuItem("Photo.MenuItem.FullView", null, listener, menu, 0);
        skinMenu.addSeparator(menu);

        // Add selection-related items
        addSelectionItems(menu);

        skinMenu.addSeparator(menu);

        rotateClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateClockwise", null, listener, menu, 0);
        rotateCounterClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateCounterClockwise", null, listener, menu, 0);
        skinMenu.addSeparator(menu);

        // buildMenu and addSelectionItems come from the superclass and add their items between the
        // fixed groups built here.
        buildMenu(menu);
        // The thumbnail toggle is offered only when the host is a PhotoSkinController.
        if  (host instanceof PhotoSkinController) {
            addThumbnailItem(menu);
        }

        skinMenu.addSeparator(menu);
        propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties", null, listener, menu, 0);
    }

    public void addThumbnailItem(JPopupMenu menu) {

        SkinMenu skinMenu = host.getSkin().getUtility().getSkinMenu();
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                // Any source other than the two toggle items falls through as false and hides the
                // preview.
                boolean thumbnailDetailsVisible = false;

                if (source == thumbnailDetailsItem) {
                    thumbnailDetailsVisible = true;
                } else if (source == thumbnailsOnlyItem) {
                    thumbnailDetailsVisible = false;
                }

                ((AlbumTreeEditorListener)host.getThumbnailView().getItemController()).setPreviewVisible(thumbnailDetailsVisible);
            }
        };
        // default menu item
        if (!getListView().isUpdating()) {
            thumbnailDetailsItem = skinMenu.constructMenuItem("Photo.MenuItem.ThumbnailDetails", null, l, menu, 0);
        } else {
            thumbnailsOnlyItem = skinMenu.constructMenuItem("Photo.MenuItem.ThumbnailsOnly", null, l, menu, 0);
        }
    }
    @Override
    public void onPopupShowing() {
        List<PhotoImage> list = getSelectedPhotos();
        boolean hasList = (null != list && 0 < list.size());
        // First, enable or disable all items as needed
        if (null != removeFromQCastItem) {
            removeFromQCastItem.setEnabled(hasList); // disabled if no photos selected
        }
        // Unlike removeFromQCastItem these are not null-checked, so addExtraMenuItems must have
        // run before the popup is shown.
        propertiesItem.setEnabled(hasList);

        fullViewItem.setEnabled(hasList);
        
        rotateClockwiseItem.setEnabled(hasList);
        rotateCounterClockwiseItem.setEnabled(hasList);

    }

    @Override
    public boolean canSelect(Object item) {
        // With no selection menu every item is selectable; otherwise that menu decides.
        return (null == selectionMenu) ? true : selectionMenu.canSelect(item);
    }
    /**
     * Set the target component that will be hidden/shown when item is present/not present,
     */
    public void setVisibilityTarget(JComponent comp) {
        visibilityTarget = comp;
    }
    /**
     * Update visibility of the visibility target.
     */
    public void updateVisibility() {
        // getPhotos must not return null here; size is called without a check.
        List<PhotoImage> list = getPhotos();
        boolean isEmpty = 0 == list.size();
        if (null != visibilityTarget) {
            // The target is shown when the list is empty and hidden once photos exist.
            visibilityTarget.setVisible(isEmpty);
        } else {
            SkinComponent view = host.getThumbnailView(); 
            if (view instanceof PhotoListView) {
                 ((PhotoListView)view).setHeaderVisible(isEmpty);
            }
        }
    }
    /**
     * Inserts the given list of photos at the specified position,
     * and automatically updates the UI.
     */
    @Override
    public void insertPhotos(List list, final int index) {
        super.insertPhotos(list, index);
        if (null != selectionMenu) {
            // Inserted photos are marked selected in the selection menu as well.
            selectionMenu.setSelectedItems(list, true);
        }
        updateVisibility();
    }
    
    /*
     * Add a list of copied PhotoItems (as opposed to the actual images).
     */
    public void addCopiedItems(List list, int idx) {
        // Go through the items, and create an actual PhotoItem for each
        List items = new LinkedList();
        Iterator it = list.iterator();
        while (true == it.hasNext()) {
            PhotoItem item = (PhotoItem)it.next();
            String name = item.getName();
            String path = item.getPath();
            // New PhotoItems carrying only the name and path are inserted, not the copied objects.
            items.add(new PhotoItem(name, path));
        }
        this.insertPhotos(items, idx);
    }

    /**
     * Removes the photo with the given index (0-n) and updates the UI.
     */
    @Override
    public void removePhoto(int index) {
        // Locking here keeps the selection reset and the removal together so another thread cannot
        // change the photos list in between.
        synchronized (this) {
            // Reset the selection state
            if (null != selectionMenu) {
                LinkedList temp = new LinkedList();
                // An index outside 0 to n-1 throws here, before anything has been removed.
                temp.add(photos.get(index));
                selectionMenu.setSelectedItems(temp, false);
            }
            super.removePhoto(index);
        }
        // Visibility is updated outside the lock, after the removal is done.
        updateVisibility();
    }

    /**
     * Removes all photos selected and updates the UI.
     */
    @Override
    public void removeSelectedPhotos() {
        List selectedList = getSelectedPhotos();
        // Reset the selection state
        if (null != selectionMenu) {
            // The selection state is cleared before the photos are removed, while the selected
            // list still holds them.
            selectionMenu.setSelectedItems(selectedList, false);
        }
        super.removeSelectedPhotos();
        updateVisibility();
    }

    /**
     * Removes all of the photos and updates the UI.
     */
    @Override
    public void clearPhotos() {
        synchronized (this) {
            // Reset the selection state
            if (null != selectionMenu) {
                // This passes the live photos list, which super.clearPhotos empties afterwards, so
                // the reset must come first.
                selectionMenu.setSelectedItems(photos, false);
            }
            super.clearPhotos();
        }
        updateVisibility();
    }
    
    /**
     * Updates this panel with the state of focus.
     */
    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
    }

}
