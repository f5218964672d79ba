/*
 * Pairs two photo views taken from the skin's thumbnail view and keeps the toolbar buttons in step
 * with them: a selection menu over the album list, and a photo menu that holds copies of chosen
 * photos. Each view makes itself the panel's current view when it gains focus, and reruns
 * updateButtonStates when it reports a change. updateButtonStates enables buttons from each view's
 * selection count and from whether it shows the thumbnail pane. copySelection moves the selection
 * menu's chosen items into the photo menu as new items, and destroy disposes both views.
 */
package qnext.external.services.sphoto.photomenu;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.cell.PhotoToolbarController;
import qnext.external.services.sphoto.cell.ThumbnailPane;

/**
 * Base class for Photo panels
 */
public class PhotoPanel extends PhotoToolbarController implements Destroyable {

    /**
     * Stays null unless the skin's thumbnail view is a PhotoListView; updateButtonStates guards
     * for that, while copySelection assumes it exists.
     */
    private QCastSelectionMenu selectionMenu;

    /**
     * Created in bindButtons after the selection menu, which it receives so that its canSelect and
     * its removals consult and clear the selection marks.
     */
    private PhotoMenu photoMenu;

    /*
     * Buttons taken from the thumbnail view.
     */
    private AbstractButton primaryActionButton;
    private AbstractButton secondaryActionButton;
    private AbstractButton qCastButton;
    private AbstractButton photoListButton;
    /**
     * Assigned only in the branch that also creates selectionMenu, so a non-null toggle implies a
     * selection menu.
     */
    private JToggleButton selectionToggle;

    /*
     * Creates a new panel for the given skin context and binds its buttons.
     */
    public PhotoPanel(SkinContext skinContext) {
        super (skinContext);
        // Exceptions from binding are printed and swallowed, so the panel is still built, possibly
        // with buttons or menus left null.
        try {
            bindButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset buttons from skin
     */
    @Override
    protected void bindButtons() throws Exception {
        // let super decorate...
        super.bindButtons();

        // Add special buttons
        if (skin.getThumbnailView() instanceof PhotoListView) {
            PhotoListView listView = (PhotoListView)skin.getThumbnailView();
            primaryActionButton = listView.getPrimaryButton();
            secondaryActionButton = listView.getSecondaryButton();
            qCastButton = listView.getQCastButton();
            photoListButton = listView.getPhotoListButton();
            selectionToggle = listView.getSelectionToggle();

            selectionMenu = new QCastSelectionMenu(skin, selectionToggle) {
                @Override
                public void onFocusGained() {
                    // Focus makes this menu the panel's current view before the inherited focus
                    // handling runs.
                    PhotoPanel.this.view = this;
                    super.onFocusGained();
                }
                @Override
                public void updateView() {
                    PhotoPanel.this.updateButtonStates();
                }
            };
        }
        // installPopup runs while view holds the selection menu, which is null when there is none;
        // view is then switched to the photo menu, which ends as the current view.
        view = selectionMenu;
        installPopup();
        photoMenu = new PhotoMenu(skin, selectionMenu) {
            @Override
            public void onFocusGained() {
                PhotoPanel.this.view = this;
                super.onFocusGained();
            }
            @Override
            public void updateView() {
                PhotoPanel.this.updateButtonStates();
            }
        };
        view = photoMenu;
    }

    /**
     * Updates the states of all buttons according to
     * the current state of this panel.
     */
    @Override
    public void updateButtonStates() {
        super.updateButtonStates();
        // selected counts the marked items in the selection menu and selectedPhotos those in the
        // photo menu; a missing menu or a null list counts as zero.
        int selected = 0;
        if (null != selectionMenu) {
            List selectedList = selectionMenu.getSelectedPhotos();
            selected = (null != selectedList)? selectedList.size() : 0;
        } 
        List selectedList = photoMenu.getSelectedPhotos();
        int selectedPhotos = (null != selectedList)? selectedList.size() : 0;

        // Enable the buttons when something is selected.
        if (null != qCastButton) {
            qCastButton.setEnabled(0 < selected);
        }
        if (null != photoListButton) {
            photoListButton.setEnabled(0 < selectedPhotos);
        }
        if (null != selectionToggle) {
            // The toggle needs at least one photo in the selection menu and that menu showing the
            // thumbnail pane rather than the detail table.
            selectionToggle.setEnabled((selectionMenu.getPhotos().size() > 0) &&
                (selectionMenu.getCurrentView() instanceof ThumbnailPane));
        }
        // Primary and secondary actions share one rule: at least one selected photo in the photo
        // menu while it shows the thumbnail pane; two selected photos in table view leave both
        // disabled.
        boolean enableActions = (0 < photoMenu.getSelectedPhotos().size()) &&
         (photoMenu.getCurrentView() instanceof ThumbnailPane);
        if (null != primaryActionButton) {
            primaryActionButton.setEnabled(enableActions);
        }
        if (null != secondaryActionButton) {
            secondaryActionButton.setEnabled(enableActions);
        }
    }

    public QCastSelectionMenu getSelectionMenu() {
        return selectionMenu;
    }

    public PhotoMenu getPhotoMenu() {
        return photoMenu;
    }

    /**
     * 0 until destroy first runs, then 1.
     */
    private int destroyState = 0;

    @Override
    public void destroy() {
        // The first call sets the state to 1 under the lock and goes on to dispose; a later call
        // sees 1 and returns at once.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        super.destroy();
        // Both menus go to the disposer after the superclass has torn down; selectionMenu may be
        // null here.
        Disposer.dispose(new Object[] { 
            selectionMenu, 
            photoMenu });
    }
    public void copySelection() {
        // Takes the selected items of the selection menu's current view, grid or table;
        // addCopiedItems casts each to PhotoItem, rebuilds it from name and path and inserts the
        // copies at index -1.
        List selected = selectionMenu.getCurrentView().getSelectedItems();
        photoMenu.addCopiedItems(selected, -1);

    }
    public void removeSelection() {
        // removeSelectedPhotos also clears these photos' marks in the selection menu; the skin
        // must be a PhotoQCastPanel for the refresh cast to succeed.
        photoMenu.removeSelectedPhotos();
        ((PhotoQCastPanel)skin).refreshQCast();
    }
}
