/*
 * Acts as the controller for album and photo actions in the album-share panel, delegating most
 * calls directly to PhotoQCastPanel. As a cell editor listener, it commits a renamed album when
 * tree editing stops and ignores cancelled edits. It also sets the selected album's cover from the
 * first selected photo, toggles the selection's sharing state and switches the thumbnail pane
 * between its two components.
 */
package qnext.external.services.sphoto.albumshare;

import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import qnext.external.services.sphoto.cell.ImageMetrics;
import qnext.external.services.sphoto.cell.PanelLayout;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.photomenu.PhotoPanel;

public class AlbumTreeEditorListener extends PhotoActionController implements CellEditorListener {

    private PhotoQCastPanel panel;

    public AlbumTreeEditorListener(PhotoQCastPanel cellEditor_) {
        panel       = cellEditor_;
    }

    public void createAlbum() {
        panel.createAlbum();
    }

    public void deleteAlbum() {
        panel.deleteAlbum();
    }

    public void renameAlbum() {
        panel.renameAlbum();
    }

    public void refreshTree() {
        panel.refreshTree();
    }

    public void showAlbumDetails() {
        panel.showAlbumDetails();
    }

    public void deleteSelectedPhotos() {
        panel.deleteSelectedPhotos();
    }

    /**
     * Clear the check boxes for all the photos
     */
    public void uncheckAllPhotos() {
        panel.uncheckAllPhotos();
    }


    public void editingCanceled(ChangeEvent event_) {
    }

    public void editingStopped(ChangeEvent event_) {
        // The value is trimmed before it is checked, so a name of only spaces is ignored and the
        // album keeps its old name.
        String v = ((String)panel.getAlbumTree().getCellEditor().getCellEditorValue()).trim();
        if (null == v) return;
        if (0 == v.length()) return;

        panel.setAlbumName(v);
    }

    @Override
    public void onActivate() {
        PhotoPanel pp = (PhotoPanel) getHost();
        rotateRight();
    }

    @Override
    public void onDeactivate() {
        PhotoPanel pp = (PhotoPanel) getHost();
        rotateLeft();
    }

    /**
     * Set the cover of the current album to be the cover of selected thumbnail.
     */
    public void showAlbumCover() {
        List items = panel.getPhotoView().getSelectedPhotos();
        // With no selected photos, nothing changes; with several, only the first one becomes the
        // cover.
        if (null == items || 0 == items.size()) return;
        PhotoItem pi = (PhotoItem)items.get(0);

        AlbumTreeNode node = panel.getSelectedAlbum();
        node.getAlbum().setCoverPhoto(pi.getPhotoId());

        // Force album cover to be regenerated
        node.setCoverLoaded(false);

        // Because the cover flag was cleared, the renderer calls loadCover again when the tree
        // repaints that node.
        panel.updateAlbumTree();
    }

    public void toggleAlbumSharing() {		
        ImageMetrics m = panel.getPhotoView().getListView().getSelectionState();
        // A state of 0 becomes 2, and any other value becomes 0; for example, 2 becomes 0 and 1
        // becomes 0.
        int state = ( 0 == m.getState()) ? 2 : 0;;
        m.setState(state);
        panel.getPhotoView().refreshView();
    }

     /**
     * Turn preview on/off for the thumbnail pane.
     */
    public void setPreviewVisible(boolean visible_) {
        ThumbnailPane tp = getHost().getView().getListView();

        tp.setUpdating(visible_);
        PanelLayout pl = (PanelLayout)tp.panel.getLayout();
        // Showing the preview selects component 0 and hiding it selects component 1; setUpdating
        // gets the same flag, and refreshItems then redraws the pane.
        int component = (visible_) ? 0 : 1;
        pl.showComponent(component);
        tp.refreshItems();
    }
}
