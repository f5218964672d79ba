package qnext.external.services.sphoto.cell;

import com.qnext.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;

/**
 * Keeps the toolbar buttons in step with the photo view
 * and shows the toolbar menu popup.
 */
public class PhotoToolbarController implements ToolbarController, Destroyable {
        
    protected SkinContext skin;
    protected PhotoView view;
    
    private PhotoSkinLayout toolbar;
    private AbstractButton popupButton;
    private AbstractButton previousButton;
    private AbstractButton nextButton;
    private AbstractButton deleteButton;
    private AbstractButton lockButton;
    private ActionListener popupListener;
    /**
     * Holds ALLOCATED until the first destroy call moves it to UNBOUND; it never goes back.
     */
    private int destroyState = 0;
    
    /** Indicates that the listeners are still installed. **/
    private static final int ALLOCATED = 0;
    
    /** Indicates that the listeners have been removed. **/
    private static final int UNBOUND = 1;

    /**
     * Constructs a new controller for a menu toolbar.
     * @param skin the parent skin component
     */
    public PhotoToolbarController(SkinContext skin){
        this.skin = skin;
        // The skin component must be a PhotoSkinLayout, or this cast throws ClassCastException
        // while the controller is being built.
        this.toolbar = (PhotoSkinLayout)skin.getThumbnailView();
    }
    
    /**
     * Retrieves the view this controller monitors and updates.
     * @return the view
     */
    public PhotoView getView() {
        return this.view;
    }
    
    /**
     * Synchronizes the states of the toolbar buttons
     * with the state of the view's item collection and renderer.
     */
    public void updateButtonStates() {
        
        // A null photo list counts as zero items, so every count-based button below ends up
        // disabled.
        List itemList = view.getPhotos();
        int itemCount = (itemList != null) ? itemList.size() : 0;
        
        int selected = view.getSelectedPhotos().size();
        boolean selection = (selected > 0);
        // Next and delete are driven by the list view's selection state only when the current view
        // is a ThumbnailPane with at least one photo; otherwise both stay disabled.
        boolean authorized = (view.getCurrentView() instanceof ThumbnailPane) && (0 < itemCount);
        
        boolean enableNext = false;
        boolean enableDelete = false;
        
        if(false != authorized) {
            enableNext = view.getListView().getSelectionState().isNextEnabled();
            enableDelete = view.getListView().getSelectionState().isDeleteEnabled();
        }
        
        // Buttons stay null until bindButtons or installPopup has run, so each one is checked
        // before use.
        if(null != nextButton) {
            nextButton.setEnabled(enableNext);
        }
        
        if(null != deleteButton) {
            deleteButton.setEnabled(enableDelete);
        }
        
        if(null != previousButton) {
            previousButton.setEnabled(0 < itemCount);
        }
        
        if(null != popupButton) {
            popupButton.setEnabled(0 < itemCount);
        }
        
        boolean hasPhotos = (itemCount > 0);
        
        if(null != lockButton) {
            lockButton.setEnabled(hasPhotos);
        }
        
        // Retrieve the collection of selected items.
        // This will only be done once for processing the
        // select all and select none buttons.
        List selitems = null;
        
        // The select-all and select-none buttons are read from the toolbar on every call rather
        // than cached in fields.
        AbstractButton selectAllButton = toolbar.getSelectAllButton();
        
        if(null != selectAllButton) {
            if(null == selitems) {
                selitems = view.getCurrentView().getSelectedItems();
            }
            // Select all is offered only while some photos are unselected; with 5 photos and 5
            // selected it is disabled.
            boolean canPerform = hasPhotos && (selitems.size() < itemCount);
            selectAllButton.setEnabled(canPerform);
        }
        
        AbstractButton selectNoneButton = toolbar.getSelectNoneButton();
        if(null != selectNoneButton) {
            if(null == selitems) {
                selitems = view.getCurrentView().getSelectedItems();
            }
            boolean canPerform = hasPhotos && (selitems.size() > 0);
            selectNoneButton.setEnabled(canPerform);
        }
        
        // Additional management buttons of the list view
        if(this.toolbar instanceof PhotoListView) {
            PhotoListView quadListView = (PhotoListView)this.toolbar;
            AbstractButton detailButton = quadListView.getDetailButton();
            AbstractButton backButton = quadListView.getBackButton();
            PhotoView parent = getView();
            
            boolean detailable = false;
            
            if(false != selection) {
                // Detail and back are enabled only when something is selected and the detail view
                // is not already showing.
                detailable = parent.getCurrentView() != parent.getDetailView();
            }
            
            if(null != detailButton) {
                detailButton.setEnabled(detailable);
            }
            
            if(null != backButton) {
                backButton.setEnabled(detailable);
            }
        }
        
    }
    
    /**
     * Disables the button widgets.
     */
    protected void disableButtons(){
        if(null != nextButton) {
            nextButton.setEnabled(false);
        }
        if(null != deleteButton) {
            deleteButton.setEnabled(false);
        }
        if(null != previousButton) {
            previousButton.setEnabled(false);
        }
        if(null != lockButton) {
            lockButton.setEnabled(false);
        }
        if(null != popupButton) {
            popupButton.setEnabled(false);
        }
    }
    
    /**
     * Grabs the supported buttons from the toolbar.
     * @throws Exception if the buttons cannot be obtained
     */
    protected void bindButtons() throws Exception {
        
        // Lock and popup buttons exist only on SkinContainer toolbars; the other three come from
        // the PhotoSkinLayout itself.
        this.previousButton = this.toolbar.getPreviousButton();
        this.nextButton = this.toolbar.getNextButton();
        this.deleteButton = this.toolbar.getDeleteButton();
        
        if(this.toolbar instanceof SkinContainer) {
             SkinContainer container = (SkinContainer)this.toolbar;
             this.lockButton = container.getLockButton();
        }
    }
    
    /**
     * Installs the action listener for the toolbar menu button.
     */
    public void installPopup(){
        
        // The popup button is fetched again on each call, so a toolbar that is not a SkinContainer
        // keeps any button found earlier.
        if(this.toolbar instanceof SkinContainer) {
            SkinContainer container = (SkinContainer)this.toolbar;
            this.popupButton = container.getPopupButton();
        }
        
        if(null == this.popupButton) {
            return;
        }
        
        // The listener is made once and reused, so destroy can remove the same instance; calling
        // this method twice still adds it to the button twice.
        if(null == this.popupListener) {
            this.popupListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SkinPopupMenu menu = new SkinPopupMenu();
                    skin.getSkin().getUtility().getSkinMenu().initializePopup(menu);
                    view.buildMenu(menu);
                    view.updateMenuStates();
                    // The menu is rebuilt on every click and opens just below the button's lower
                    // edge.
                    menu.show(popupButton, 0, popupButton.getHeight());
                }
            };
        }
        
        this.popupButton.addActionListener(this.popupListener);
    }
    
    /**
     * Removes the popup listener from the menu button.
     * Only the first call has an effect.
     */
    public void destroy(){
        // The first read is outside the lock; the second read inside it decides the state change,
        // so at most one transition to UNBOUND happens.
        if(this.destroyState == ALLOCATED) {
            synchronized(this) {
                if(this.destroyState == ALLOCATED) {
                    this.destroyState = UNBOUND;
                }
            }
        } else if(this.destroyState == UNBOUND) {
            return;
        }
        
        // removeActionListener drops only one registration of the listener.
        if(null != this.popupButton) {
            this.popupButton.removeActionListener(this.popupListener);
        }
    }
}
