/*
 * Drives the photo viewer's toolbar. On construction it binds the skin's view, thumbs and options
 * buttons, each to a listener that builds a fresh popup menu on every click and shows it just
 * below that button. The popup items act through the viewer skin's item controller (saving,
 * downloading) or through the owned PhotoViewPanel (slide shows, selection). The panel calls back
 * into updateButtonStates whenever its view updates, and setActive gates that path so an inactive
 * controller leaves its buttons alone. destroy tears down the panel and detaches each listener
 * that was attached.
 */
package qnext.external.services.sphoto.viewer2;

import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.common.context.app.ServiceContext;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.external.services.sphoto.cell.PhotoToolbarController;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.gui.cell.host.ViewHost;
import qnext.external.services.sphoto.viewer3.PhotoViewerController;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;

/**
 * PhotoViewMenuController extends toolbar controller and controls
 * the members of the photo view bar
 * 
 */
public class PhotoViewMenuController extends PhotoToolbarController implements Destroyable
{
    /**
     * Skin of the thumbnail view, cast once in the constructor. It supplies the three menu buttons
     * and the item controller used by the save actions.
     */
    private PhotoViewerSkin viewerGui;
    /**
     * The panel this controller owns. It is also stored in the inherited view field, returned by
     * getView and disposed in destroy.
     */
    private PhotoViewPanel viewPanel;

    private AbstractButton viewMenuButton;
    private AbstractButton thumbsMenuButton;
    private AbstractButton optionsButton;
    /**
     * Popup items are rebuilt on each menu opening. These fields hold the latest ones so the
     * shared listeners can tell by identity which item fired. Some stay null when the menu omits
     * them.
     */
    private InstanceMenuItem saveViewItem;
    private InstanceMenuItem saveReducedItem;
	private InstanceMenuItem downloadOriginalsItem;
	private InstanceMenuItem slideShowAllItem;
	private InstanceMenuItem slideShowSelectedItem;


    /**
     * Created lazily in the wire methods and kept so that destroy can remove the very same
     * instance.
     */
    private ActionListener viewMenuListener;
    private ActionListener thumbsMenuListener;
    private ActionListener optionsMenuListener;
    
    /**
     * False after setActive(false). While false, updateButtonStates does nothing.
     */
    private boolean enabled = true;
    /**
     * 0 while live and 1 once destroy has started, so later destroy calls return early.
     */
    private int disposed = 0;
    
    public PhotoViewMenuController(ServiceContext context)
    {
        super( context );
        this.viewerGui = (PhotoViewerSkin)context.getThumbnailView();
        
        try
        {
            // Failures while binding are printed and swallowed, so a controller can exist with
            // some buttons left unwired.
            this.bindButtons();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void bindButtons() throws Exception
    {
        super.bindButtons();
        // The anonymous subclass supplies the panel's updateView by refreshing this controller's
        // button states, so every view update flows back here.
        this.viewPanel = new PhotoViewPanel((ServiceContext)super.skin){
        	 @Override
             public void updateView()
             {
               	PhotoViewMenuController.this.updateButtonStates();
             }
        };
		// Set before the menus are wired because, when clicked, the thumbs listener reads view and
		// the other menus read viewPanel.
		this.view = this.viewPanel;
		
        this.installPopup();
        this.wireThumbsMenu();
        this.wireViewMenu();
        this.wireOptionsMenu();
    }
    
    private void addSaveItems( JComponent aPopup )
    {
    	ViewHost host = (ViewHost)skin.getThumbnailView();
    	SkinMenu skinMenu = skin.getSkin().getUtility().getSkinMenu();
    	ActionListener listener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				Object source = e.getSource();
				// One listener serves all three items. The source is compared by reference against
				// the fields filled in below during this same popup build.
				if( source == saveViewItem )
				{
					PhotoViewerController controller = (PhotoViewerController)viewerGui.getItemController();
					controller.saveView();
				}
				else if( source == saveReducedItem )
				{
					PhotoViewerController controller = (PhotoViewerController)viewerGui.getItemController();
					// A null list is passed to applyPhotoList, and the boolean picks reduced
					// images (false) or originals (true).
					controller.applyPhotoList( null, false );
				}
				else if( source == downloadOriginalsItem )
				{
					PhotoViewerController controller = (PhotoViewerController)viewerGui.getItemController();
					controller.applyPhotoList( null, true );
				}
			}
		};
		
		// only show save view option in preview mode
		if(  this.getView().getMode() == PhotoView.MODE_LIST)
		{			
		// Enabled only while the viewer state reports changes, so an unmodified view shows the
		// item greyed out.
		this.saveViewItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveView", null, listener, aPopup, 0 );	
		ViewerState viewer = ( (ViewerContext) this.skin ).getViewerState();
		boolean pMod = viewer.isModified();
		this.saveViewItem.setEnabled( pMod );
		}
		
		Class configDataClass = (new ConfigDataClass()).getClass();
		// The config object is looked up in the build graph registry by its class. When isActive()
		// is true, the two download items are left out entirely and their fields keep their
		// previous values.
		ConfigDataClass configData = (ConfigDataClass)( (ServiceContext) skin ).getBuildGraph().getRegistry().lookup( configDataClass );
		if( !configData.isActive() )
		{
			this.saveReducedItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveReducedImages", null, listener, aPopup, 0 );
			this.downloadOriginalsItem = skinMenu.constructMenuItem( "Photo.MenuItem.DownloadOriginals", null, listener, aPopup, 0 );
		}
		
		return;
    }
    
    private void addSlideShowItems ( JComponent aPopup )
    {
    	
		ViewHost host = (ViewHost)skin.getThumbnailView();
		final SkinMenu skinMenu = skin.getSkin().getUtility().getSkinMenu();
		ActionListener listener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				Object source = e.getSource();
				if( source == slideShowAllItem )
				{
					viewPanel.startSlideShow( false );
				}
				else if( source == slideShowSelectedItem )
				{
					viewPanel.startSlideShow( true );
				}
			}
		};
		this.slideShowAllItem = skinMenu.constructMenuItem( "Photo.MenuItem.SlideShowAll", null, listener, aPopup, 0 );
		this.slideShowSelectedItem = skinMenu.constructMenuItem( "Photo.MenuItem.SlideShowSelected", null, listener, aPopup, 0 );

		// Enablement is computed from the panel at build time, and a null list counts as zero
		// photos. For example, 5 photos with none selected enables "all" and disables "selected";
		// a selection with an empty photo list disables both.
		List<ViewerItem> items = this.viewPanel.getSelectedPhotos();
		List<ViewerItem> allPhotos = this.viewPanel.getPhotos();
		
		int allPhotoLength  = ( null == allPhotos ? 0 : allPhotos.size() );		
		int length = ( null == items ? 0 : items.size() );
		
		this.slideShowAllItem.setEnabled( 0 < allPhotoLength );
		this.slideShowSelectedItem.setEnabled( 0 < length && 0 < allPhotoLength );

	}
    
    protected void wireViewMenu()
    {
    	// A skin without this button leaves the menu unwired and the field null, which
    	// disableButtons and destroy check for.
    	this.viewMenuButton = this.viewerGui.getViewMenuButton();

		if( null == this.viewMenuButton )
		{
			return;
		}
		
		// The listener is created only once, so the instance added here is the one destroy
		// removes.
		if( null == this.viewMenuListener )
		{
			this.viewMenuListener = new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					SkinMenu skinMenu = PhotoViewMenuController.this.skin.getSkin().getUtility().getSkinMenu();
					SkinPopupMenu thumbMenu = new SkinPopupMenu();
					skinMenu.initializePopup( thumbMenu );
				
					addSaveItems( thumbMenu );

					// Position (0, button height) places the popup's top-left corner at the
					// button's bottom-left.
					thumbMenu.show( PhotoViewMenuController.this.viewMenuButton, 0,
							PhotoViewMenuController.this.viewMenuButton.getHeight() );
					
				}
			};
		}
		
		this.viewMenuButton.addActionListener( this.viewMenuListener );
    }

    protected void wireThumbsMenu()
    {
    	this.thumbsMenuButton = this.viewerGui.getThumbsMenuButton();

		if( null == this.thumbsMenuButton )
		{
			return;
		}
		
		if( null == this.thumbsMenuListener )
		{
			this.thumbsMenuListener = new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					
					// Create popup menu and add selection items
					SkinPopupMenu thumbMenu = new SkinPopupMenu();
					PhotoViewMenuController.this.skin.getSkin().getUtility().getSkinMenu().initializePopup( thumbMenu );
					// Selection items come from the view, and their state is refreshed right after
					// so the menu shows the current selection.
					PhotoViewMenuController.this.view.addSelectionItems ( thumbMenu );
					
					// Update current selection state
					PhotoViewMenuController.this.view.updateSelectionItems();
					
					thumbMenu.show( PhotoViewMenuController.this.thumbsMenuButton, 0,
							PhotoViewMenuController.this.thumbsMenuButton.getHeight() );

				}
			};
		}
		
		this.thumbsMenuButton.addActionListener( this.thumbsMenuListener );
    }
    
    protected void wireOptionsMenu()
    {
    	this.optionsButton = this.viewerGui.getOptionsButton();

		if( null == this.optionsButton )
		{
			return;
		}
		
		if( null == this.optionsMenuListener )
		{
			this.optionsMenuListener = new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					
					// Create popup menu and add slide show items
					SkinPopupMenu thumbMenu = new SkinPopupMenu();
					PhotoViewMenuController.this.skin.getSkin().getUtility().getSkinMenu().initializePopup( thumbMenu );
					// The slide-show items read the current photo and selection counts each time
					// this popup is built.
					PhotoViewMenuController.this.addSlideShowItems ( thumbMenu );
					
					thumbMenu.show( PhotoViewMenuController.this.optionsButton, 0,
							PhotoViewMenuController.this.optionsButton.getHeight() );

				}
			};
		}
		
		this.optionsButton.addActionListener( this.optionsMenuListener );
    }

    public void setActive( boolean enabled )
    {
    	// Repeating the current state is a no-op, so disableButtons or updateButtonStates run only
    	// on a real change.
    	if( enabled == this.enabled )
    	{
    		return;
    	}
    	this.enabled = enabled;
    	
    	if( enabled )
    	{
    		this.updateButtonStates();
    	}
    	else
    	{
    		this.disableButtons();	
    	}
    }
    
    
    @Override
    public void updateButtonStates()
    {
    	if( false == this.enabled )
    	{
    		return;
    	}
    	// After the inherited refresh, the skin's buttons as a group are enabled only when the
    	// panel holds at least one photo. A null list counts as empty.
    	super.updateButtonStates();
    	List<ViewerItem> items = this.viewPanel.getPhotos();
        int len = ( items != null ) ? items.size() : 0;
        this.viewerGui.setButtonsEnabled( 0 < len );
    }

    @Override
    public PhotoView getView()
    {
    	return this.viewPanel;
    }
    
    @Override
    public void disableButtons()
    {
    	super.disableButtons();
    	// viewMenuButton and thumbsMenuButton may be null if the skin lacks them, which destroy
    	// and this both check.
    	if( null != this.viewMenuButton )
    	{
    		this.viewMenuButton.setEnabled( false );
    	}
    	if( null != this.thumbsMenuButton )
    	{
    		this.thumbsMenuButton.setEnabled( false );
    	}
    }
    
    public PhotoViewPanel getViewPanel()
    {
    	return this.viewPanel;
    }
    
    public void destroy()
    {
    	// The flag check and the synchronized recheck let the first call set the flag and go on.
    	// Later calls see 1 and return.
    	if( this.disposed == 0 )
		{
			synchronized( this )
			{
				if( this.disposed == 0 )
				{
					this.disposed = 1;
				}
			}
		}
		else if( this.disposed == 1 )
		{
			return;
		}
    	super.destroy();
    	// The panel is disposed after the inherited teardown and before the listeners are
    	// detached.
    	Disposer.dispose( new Object[]{
    		this.viewPanel
    		});
    	
    	// Only buttons found during wiring had listeners added, so null buttons are skipped.
    	if( null != this.viewMenuButton )
    	{
    		this.viewMenuButton.removeActionListener( this.viewMenuListener );
    	}
    	
    	if( null != this.thumbsMenuButton )
    	{
    		this.thumbsMenuButton.removeActionListener( this.thumbsMenuListener );
    	}
    	
    	if( null != this.optionsButton )
    	{
    		this.optionsButton.removeActionListener( this.optionsMenuListener );
    	}
    }
}
