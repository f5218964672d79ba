/*
 * Shared base for the viewer's photo view. It builds its list view, detail view and side menu on
 * components the viewer skin already created, switches between thumbnails, preview list and
 * slideshow layouts, and fills the right-click popup. setMode moves its layout work to the Swing
 * event thread, then updates the inherited mode, restores the slideshow's photo as the selection
 * and sends the viewer state. Popup items share one static nested handler that holds a back
 * reference to the panel, which destroy clears. Subclasses supply the remaining abstract
 * behaviour, such as updateView in PhotoViewMenuController.
 */
package qnext.external.services.sphoto.viewer2;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.context.app.ServiceContext;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.table.sorting.SortableTable;
import qnext.external.services.sphoto.photomenu.PhotoSideMenu;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.external.services.sphoto.cell.PhotoTablePanel;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.viewer3.PhotoViewerController;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;
import qnext.services.api.SkinAPI;

/**
 * 
 * Groups common PhotoView logic, such as view modes and a popup menu
 */
public abstract class PhotoViewPanel extends PhotoView
{
	/**
	 * Filled by addExtraMenuItems, and the handler identifies clicks by comparing event sources to
	 * these fields. The download and save-reduced items stay null when the build config is active.
	 */
	protected JMenuItem viewImageItem;
	protected JMenuItem slideShowItem;
	protected JMenuItem propertiesItem;
	protected JMenuItem downloadOriginalsItem;
	protected JMenuItem saveReducedItem;
	protected JMenuItem rotateClockwiseItem;
	protected JMenuItem rotateCounterClockwiseItem;

	private PhotoViewerSkin viewerGui;

	/**
	 * One handler instance serves every popup item. Its panel reference is set on each popup build
	 * and cleared in destroy.
	 */
	private final MenuActionHandler menuActionHandler = new MenuActionHandler();

	/**
	 * Fallback preview divider position in pixels, used when the skin constant below is missing or
	 * not a number.
	 */
	private static final int DEFAULT_SPLITTER_LOCATION = 120;
	private static final String SPLITTER_LOCATION_KEY = "Photo.Client.PreviewMainSplitterLocation";
	
	public PhotoViewPanel( ServiceContext context )
	{
		super( context );
		this.viewerGui = (PhotoViewerSkin)context.getThumbnailView();
		// viewHelper is the side menu from createViewHelper, wired here to the skin's mode combo
		// and mode panel.
		this.viewHelper.setModeCombo( this.getViewModeCombo() );
		this.viewHelper.setModePanel( this.viewerGui.getViewModePanel() );
	}
	
	protected SkinComponent getSkinComponent() 
	{
	    return this.host.getThumbnailView();
	}

	/**
	 * Returns a thumbnail panel linked to the list view built in the skin
	 */
	@Override
	public ThumbnailPane createListView()
    {
    	InstanceScrollPane iSPane = this.viewerGui.getThumbnailScrollPane();
        // Wraps the skin's existing thumbnail scroll pane rather than creating a new one.
        return new ThumbnailPane( iSPane, this.host, true, true );
    }

	/**
	 * Returns a table panel linked to the detail view built in the skin
	 */
	@Override
	public PhotoTablePanel createDetailView()
	{
	    InstanceTable instanceTable = this.viewerGui.getDetailsTable();
		
		SkinAPI skinApi = this.viewerGui.getSkinApi();
        SortableTable sortableTable = new SortableTable( skinApi , instanceTable, this.viewerGui );

        // The table's defaults are initialised before it is wrapped in the panel.
        sortableTable.initDefault();
        return new PhotoTablePanel( sortableTable, this.host, true );
	
	}
	
	@Override
	public PhotoSideMenu createViewHelper()
	{
		// The field is assigned only after the super constructor returns, so while it is still
		// null the skin is read from host instead.
		if( null == this.viewerGui )
		{
			this.viewerGui = (PhotoViewerSkin)this.host.getThumbnailView();
		}
		return new PhotoSideMenu( this, this.viewerGui.getSideMenuPanel() );
	}

	@Override
	public boolean canSelect( Object obj )
	{
		return true;
	}
	
	public JComboBox getViewModeCombo()
	{
		return this.viewerGui.getModeCombo();
	}
	
	public void rotateSelected( int deg )
	{
		// The displayed item's key is captured so that the viewer state is rotated along with that
		// photo only when it is among the selection.
		ViewerState viewerState = ((ViewerContext)this.host).getViewerState();
		ViewerItem rotateItem = viewerState.getDisplayedItem();
		NodeKey rotateKey = null;
		if( null != rotateItem )
		{
			rotateKey = rotateItem.getPhotoImage().getKey();
		}
		 
		for( ViewerItem item : (List<ViewerItem>)this.getSelectedPhotos() )
		{
			item.rotate( deg );
			// Clearing the key after the match keeps the viewer state from rotating more than once
			// per call. For example, with A and B selected, B displayed and deg 90, A and B each
			// rotate 90 and the viewer state rotates 90 once.
			if( null != rotateKey && true == item.getPhotoImage().getKey().equals( rotateKey ) )
			{
				viewerState.rotate( deg );
				rotateKey = null;
			}
		}
		((ViewerContext)this.host).sendViewState();
			 
	}
	
	@Override
	public void addExtraMenuItems( JPopupMenu aPopup )
	{
		SkinMenu skinMenu = this.host.getSkin().getUtility().getSkinMenu();
		
		// Re-pointing the handler here restores its back reference each time the popup is built.
		this.menuActionHandler.panel = this;
		
		this.viewImageItem = skinMenu.constructMenuItem( "Photo.MenuItem.ViewImage", null, this.menuActionHandler, aPopup, 0 );
		this.slideShowItem = skinMenu.constructMenuItem( "Photo.MenuItem.SlideShow", null, this.menuActionHandler, aPopup, 0 );

		skinMenu.addSeparator( aPopup );
		this.addSelectionItems( aPopup );

		// Same registry lookup as the toolbar menu. When the build config is active, the
		// save-reduced and download-originals items and their separator are omitted.
		Class configDataClass = (new ConfigDataClass()).getClass();
		ConfigDataClass configData = (ConfigDataClass)( (ServiceContext) this.host ).getBuildGraph().getRegistry().lookup( configDataClass );
		if( !configData.isActive() )
		{
			skinMenu.addSeparator( aPopup );
			this.saveReducedItem = skinMenu.constructMenuItem( "Photo.MenuItem.SaveReducedImages", null, this.menuActionHandler, aPopup, 0 );
			this.downloadOriginalsItem = skinMenu.constructMenuItem( "Photo.MenuItem.DownloadOriginals", null, this.menuActionHandler, aPopup, 0 );
		}
		skinMenu.addSeparator( aPopup );
		this.rotateClockwiseItem = skinMenu.constructMenuItem( "Photo.MenuItem.RotateClockwise", null, this.menuActionHandler, aPopup, 0 );
		this.rotateCounterClockwiseItem = skinMenu.constructMenuItem( "Photo.MenuItem.RotateCounterClockwise", null, this.menuActionHandler, aPopup, 0 );
		skinMenu.addSeparator( aPopup );
		this.propertiesItem = skinMenu.constructMenuItem( "Photo.MenuItem.Properties", null, this.menuActionHandler, aPopup, 0 );

	}
	
	@Override
	public void onPopupShowing()
	{
		// Works on the items built in addExtraMenuItems, and the null checks cover only the two
		// items that may be omitted. Whole-list items need at least one photo, and per-photo items
		// need at least one selected photo.
		List<ViewerItem> allPhotos = this.getPhotos();
		boolean allPhotoNonEmpty = ( allPhotos != null && 0 < allPhotos.size() );
		this.slideShowItem.setEnabled( allPhotoNonEmpty );

		if( this.downloadOriginalsItem != null )
			this.downloadOriginalsItem.setEnabled( allPhotoNonEmpty );

		if( this.saveReducedItem != null )
			this.saveReducedItem.setEnabled( allPhotoNonEmpty );

		List<ViewerItem> photosSelected = this.getSelectedPhotos();

		boolean photoNonEmpty = ( photosSelected != null && 0 < photosSelected.size() );

		this.rotateClockwiseItem.setEnabled( photoNonEmpty );
		this.rotateCounterClockwiseItem.setEnabled( photoNonEmpty );
		this.propertiesItem.setEnabled( photoNonEmpty );
		this.viewImageItem.setEnabled( photoNonEmpty );
	}
	
	@Override
	public void setMode( int newMode )
	{
		int oldMode = this.getMode();
		// Asking for the current mode does nothing, so no state is sent.
		if( oldMode == newMode )
		{
			return;
		}
		final int mode = newMode;

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				applyViewMode( mode );
				PhotoViewPanel.super.setMode( mode );
				// oldMode is passed so that restoreSelection can tell a return from slideshow
				// apart from other switches.
				restoreSelection( oldMode, mode );
				((ViewerContext)host).sendViewState();
			}

		};
		// Off the event thread the work is queued with invokeLater, so the mode has not yet
		// changed when setMode returns. On the event thread it runs at once.
		if( !SwingUtilities.isEventDispatchThread() )
		{
			SwingUtilities.invokeLater( runnable );
		}
		else
		{
			runnable.run();
		}
	}

	
	private void applyViewMode( int mode )
	{
		JSplitPane rightPanel = ((ViewerContext)this.host).getPreviewSplitPane();
		if( mode == MODE_THUMBNAILS )
		{
			// A proportional location of 1.0 and a resize weight of 1.0 give all the space,
			// including later growth, to the first component of the preview split pane.
			rightPanel.setDividerLocation( 1.0 );
			rightPanel.setResizeWeight( 1.0 );
			this.listView.setLayoutMode( ThumbnailPane.LAYOUT_ROW );
			if( null != this.slideShowModel )
			{
				this.slideShowModel.setSlideshow( false );
			}
			
			this.viewerGui.setViewerMode( "ThumbnailsView" );
		}
		else
		{
			this.listView.setLayoutMode( ThumbnailPane.LAYOUT_COLUMN );
			if( mode == MODE_LIST )
			{
				// The skin constant is parsed as a pixel location. A missing (null) or non-numeric
				// value throws NumberFormatException and falls back to 120.
				String locString = this.host.getSkin().getSkin().findConstant( SPLITTER_LOCATION_KEY );
				try
				{
					rightPanel.setDividerLocation( Integer.parseInt( locString ) );
				}
				catch( NumberFormatException ignore )
				{
					rightPanel.setDividerLocation( DEFAULT_SPLITTER_LOCATION );
				}
				// Weight 0 keeps the divider fixed in pixels when the window is resized.
				rightPanel.setResizeWeight( 0 );
				if( null != this.slideShowModel )
				{
					this.slideShowModel.setSlideshow( false );
				}
				
				this.viewerGui.setViewerMode( "PreviewView" );
			}
			else if( mode == MODE_SLIDESHOW )
			{
				// The slideshow layout puts the divider at 0. This branch does not change the
				// slideshow model.
				rightPanel.setDividerLocation( 0 );
				rightPanel.setResizeWeight( 0 );

				this.viewerGui.setViewerMode( "Slideshow" );
			}
		}
	}

	private void restoreSelection( int oldMode, int mode )
	{
		// Only a switch from slideshow to list is handled. The photo the slideshow was showing is
		// found by identity in the current view's data model, then selected there and made the
		// displayed item. If it is no longer in the model, the selection is left unchanged.
		if( mode == MODE_LIST && null != this.slideShowModel && oldMode == MODE_SLIDESHOW )
		{
			Object current = this.slideShowModel.getCurrentPhoto();
			if( current != null )
			{
				NodeIdentity currentKey = ((ViewerItem)current).getIdentity();
				ViewerItem target = null;
				for( ViewerItem target1 : (List<ViewerItem>)this.currentView.dataModel.getPhotos() )
				{
					if( target1.getIdentity().equals( currentKey ) )
					{
						target = target1;
						break;
					}
				}
				if( null != target )
				{
					this.currentView.selectItem( target );
					((ViewerContext)this.host).getViewerState().setDisplayedItem( currentKey );
				}
			}
		}
	}



	public void setThumbnailMode( boolean isThumb )
	{
		// Passing false only updates the skin's search-empty flag and leaves the mode unchanged.
		if( isThumb )
		{
			this.setMode( MODE_THUMBNAILS );
		}		
		
		this.viewerGui.setSearchEmpty( isThumb );	
		
		
	}

	@Override
	public void destroy()
	{
		// The back reference is dropped before the inherited teardown.
		this.menuActionHandler.panel = null;
		super.destroy();
	}
	
	/**
	 * Static, so it reaches the panel only through the explicit field, which destroy can clear.
	 */
	private static class MenuActionHandler implements ActionListener
	{
		public PhotoViewPanel panel;
		
		@Override
		public void actionPerformed( ActionEvent e )
		{
			Object source = e.getSource();
			if( source == this.panel.viewImageItem )
			{
				this.panel.resetSkinState();
			}
			else if( source == this.panel.slideShowItem )
			{
				this.panel.startSlideShowFromSelection();
			}
			else if( source == this.panel.saveReducedItem )
			{
				PhotoViewerController controller = (PhotoViewerController)this.panel.host.getThumbnailView().getItemController();
				controller.applyPhotoList( null, false );
			}
			else if( source == this.panel.downloadOriginalsItem )
			{
				PhotoViewerController controller = (PhotoViewerController)this.panel.host.getThumbnailView().getItemController();
				controller.applyPhotoList( null, true );
			}
			else if ( source == this.panel.propertiesItem )
			{
				PhotoViewerController controller = (PhotoViewerController)this.panel.host.getThumbnailView().getItemController();
		        controller.showProperties(null);
			}
			else if( source == this.panel.rotateClockwiseItem )
			{
				// Clockwise is +90 degrees and counter-clockwise is -90, both passed on to
				// rotateSelected.
				this.panel.rotateSelected(90);
			}
			else if( source == this.panel.rotateCounterClockwiseItem )
			{
				this.panel.rotateSelected(-90);
			}
			
		}
	}

}
