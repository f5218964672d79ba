/*
 * Carries out the photo viewer's actions against a shared viewer context and viewer state, both
 * set through setters before use and cleared by destroy. Photo lists go either to the thumbnail
 * list or, with populate, into a file package built on the context's file package gui. Navigation
 * and zoom-view methods switch the host view's mode, reopen a collapsed splitter, show the image,
 * refresh the info table and then broadcast the view state through the context. Zoom methods act
 * on the view state of the state's tiled photo panel and do nothing until that panel exists and
 * reports ready.
 */
package qnext.external.services.sphoto.viewer3;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;

import qnext.external.services.common.gui.FilePackageGui;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.display.save.PhotoSaver;
import qnext.external.services.sphoto.display.transfer.PhotoTransfer;
import qnext.external.services.sphoto.pan.view.TiledPhotoPanel;
import qnext.external.services.sphoto.pan.view.ViewState;
import qnext.external.services.sphoto.sync.SyncCommandSender;
import qnext.external.services.sphoto.viewer2.ImageLayout;
import qnext.external.services.sphoto.viewer2.ImageView;
import qnext.external.services.sphoto.viewer2.PhotoViewMenuController;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.external.services.sphoto.viewer2.ViewerState;

public class PhotoViewerController extends PhotoActionController {
	private ViewerContext viewerContext;
	private ViewerState viewerState;
	
	public void setViewerContext(ViewerContext viewerContext) {
		this.viewerContext = viewerContext;
	}

	public void setViewerState(ViewerState viewerState) {
		this.viewerState = viewerState;
	}

	/**
	 * A null list stands for the host view's current selection; when that selection is empty, the
	 * work is bracketed by setSelectionEnabled and clearSelectionEnabled, so clearSelectionEnabled
	 * only runs if setSelectionEnabled did.
	 */
	public void applyPhotoList(List photoList, boolean populate) {
		boolean emptySelection = false;
		if (null == photoList) {
			List selectedPhotos = getHost().getView().getSelectedPhotos();
			
			if ((0 == ((selectedPhotos != null) ? selectedPhotos.size() : 0))) {
				setSelectionEnabled();
				emptySelection = true;
			}
			photoList = getHost().getView().getSelectedPhotos();
		}
		//let gui know of new photo list
		if (true == populate) {
			populateSelection(photoList);
		}
		else
			loadPhotoList(photoList);
		
		if (emptySelection)
			clearSelectionEnabled();
	}

	public void loadPhotoList(List photoList) {
		//let context know the list of photos
		viewerContext.getThumbnailList().setPhotos(photoList);
	}
	
	/**
	 * Items must be ViewerItem instances; each file gets the next index starting at 0, so three
	 * photos are added as 0, 1 and 2.
	 */
	private void populateSelection(List photoList) {
		//we have to create the package
		FilePackageGui gui = viewerContext.getFilePackageGui();
		PathConverter pathConverter = gui.getPathConverter();
		// Without a path converter no package is begun, so beginPackage and endPackage stay
		// paired.
		if (null == pathConverter)
			return;
		gui.beginPackage(pathConverter);
		
		//feed the photos of the list to the gui; the first failure ends the list.
		Iterator iter = photoList.iterator();
		int filesAdded = 0;
		try {
			while (iter.hasNext()) {
				gui.addFile(new File(((ViewerItem)iter.next()).getPhotoItem().getPath()), filesAdded++);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even after an exception, closing the package with whatever files were added before
		// it.
		gui.endPackage();
	}
	
	public void saveView() {
		TiledPhotoPanel photoPanel = viewerState.getPhotoPanel();
		if (null == photoPanel)
			return;
		// The saved file takes the displayed item's name and goes to the save folder from the
		// preferences.
		PhotoTransfer photoTransfer = new PhotoTransfer(viewerContext.getFrame());
		photoTransfer.setDestination(viewerContext.getPreferences().getSaveFolder());
		photoTransfer.transfer(photoPanel, viewerState.getDisplayedItem().getPhotoItem().getName());
	}

	public void exitSearch() {
		// Leaves slideshow for list mode before the search is cleared, then resets both search
		// flags on the skin.
		if (getHost().getView().getMode() == PhotoView.MODE_SLIDESHOW)
			getHost().getView().setMode(PhotoView.MODE_LIST);
		viewerContext.clearSearch();
		((PhotoViewerSkin)viewerContext.getViewerSkin()).setSearchEmpty(false);
		((PhotoViewerSkin)viewerContext.getViewerSkin()).setSearchMode(false);
	}

	private void refreshInfoTable() {
		List photoList = getHost().getView().getListPhotos();
		viewerState.showPhotoInfo(photoList);
	}

	public void previewView() {
		if (false == viewerContext.isViewerOpen())
			return;
		
		//refresh the elements in the right table
		refreshInfoTable();

		// The info table is refreshed even during a playing slideshow, but the zoom view is only
		// opened when no slideshow plays.
		if (true == viewerContext.getSlideshow().isPlaying()) 
			return;
		showInZoomView();
	}

	public void showInZoomView() {
		if (false == viewerContext.isViewerOpen())
			return;
		
		PhotoView photoView = getHost().getView();
		Object item = photoView.getCurrentView().getFirstSelected();
		if (null == item)
			return;
		// Forcing list mode also marks the select button selected, keeping the skin in step with
		// the mode.
		if (PhotoView.MODE_LIST != photoView.getMode()) {
			photoView.setMode(PhotoView.MODE_LIST);
			AbstractButton selectButton = ((PhotoViewerSkin)viewerContext.getViewerSkin()).getSelectButton();
			if (false == selectButton.isSelected())
				selectButton.setSelected(true);
		}
		
		adjustSplitter();
		
		ImageView view = (ImageView)((ViewerItem)item).getImageView();
		viewerState.showImage(view.getCurrentImage());
		
		//refresh the elements in the right table
		refreshInfoTable();
		// Sent last, after the image and the info table have been updated.
		viewerContext.sendViewState();
	}

	//this method changes the splitter for resizing the thumbnail portion of the viewer
	public void adjustSplitter() {
		if (PhotoView.MODE_LIST == getHost().getView().getMode()) {
			//reopen the splitter when it is collapsed to an edge.
			JSplitPane splitter = viewerContext.getSplitPane();
			Insets insets = splitter.getInsets();
			int dividerLoc = splitter.getDividerLocation();
			// A divider sitting at either inset value counts as collapsed; for example with insets
			// of 0, a divider at 0 is moved back to its last location.
			if ((dividerLoc == insets.left) || (dividerLoc == insets.right)) {
				splitter.setDividerLocation(splitter.getLastDividerLocation());
			}
		}
	}

	public void zoomInAt(int pointX, int pointY) {
		TiledPhotoPanel panel = viewerState.getPhotoPanel();
		if (null == panel || false == panel.isReady())
			return;
		
		Dimension size = panel.getPanel().getSize();
		// -1 means the centre: on an 800 by 600 panel the zoom point becomes 400, 300, using
		// integer division.
		if (-1 == pointX)
			pointX = size.width / 2;
		if (-1 == pointY)
			pointY = size.height / 2;
		
		ViewState viewState = panel.getViewState();
		viewState.zoomIn(pointX, pointY);
	}

	public void zoomOutAt(int pointX, int pointY) {
		TiledPhotoPanel panel = viewerState.getPhotoPanel();
		if (null == panel || false == panel.isReady())
			return;
		
		Dimension size = panel.getPanel().getSize();
		if (-1 == pointX)
			pointX = size.width / 2;
		if (-1 == pointY)
			pointY = size.height / 2;
		
		ViewState viewState = panel.getViewState();
		viewState.zoomOut(pointX, pointY);
	}

	/**
	 * Converts a scale relative to the image's own pixels into the view state's scale, using the
	 * larger of width and height against the best-fit size.
	 */
	public void zoomToScale(double scale) {
		TiledPhotoPanel panel = viewerState.getPhotoPanel();
		if (null == panel || false == panel.isReady())
			return;
		ViewState viewState = panel.getViewState();
		ImageLayout settings = panel.getSettings();
		int scrWidth = settings.getMaxHorizontalResolution();
		int scrHeight = settings.getMaxVerticalResolution();
		int imageWidth = settings.getWidth();
		int imageHeight = settings.getHeight();
		// The image size replaces the layout's maximum resolution only when both dimensions are
		// known, that is neither is -1.
		if ((-1 != imageWidth) && (-1 != imageHeight)) {
			scrWidth = imageWidth;
			scrHeight = imageHeight;
		}
		int bestFitSize = viewState.getZoomLimits().getBestFitSize();
		double div = 1.0;
		// For a 2000 by 1500 image and a best-fit size of 500, div is 2000 / 500 = 4, so
		// ActualSize's 1.0 becomes 4.0; when the sides are equal the width is used.
		if (scrWidth < scrHeight)
			div = (double)scrHeight / (double)bestFitSize;
		else
			div = (double)scrWidth / (double)bestFitSize;

		double newScale = scale * div;
		viewState.setScale(newScale);
	}

	public void nextPhoto() {
		int viewMode = viewerContext.getViewMode();
		// Only acts in view mode 1, with a photo present and while the next-photo button is
		// enabled, so a command cannot step further than the button allows.
		if (1 != viewMode)
			return;
		//is this enough to tell that we don't have a photo to show?
		if (false == viewerState.hasPhoto())
			return;
		
		if (false == ((PhotoViewerSkin)viewerContext.getViewerSkin()).getNextPhotoButton().isEnabled())
			return;
		
		adjustSplitter();
		viewerState.showNextPhoto();
		viewerContext.sendViewState();
	}

	public void previousPhoto() {
		int viewMode = viewerContext.getViewMode();
		// Same gates as nextPhoto, checked against the previous-photo button.
		if (1 != viewMode)
			return;
		//is this enough to tell that we don't have a photo to show?
		if (false == viewerState.hasPhoto())
			return;
		
		if (false == ((PhotoViewerSkin)viewerContext.getViewerSkin()).getPreviousPhotoButton().isEnabled())
			return;
		
		adjustSplitter();
		viewerState.showPreviousPhoto();
		viewerContext.sendViewState();
	}

	public void savePhoto() {
		//get the current view
		Object item = getHost().getView().getCurrentView().getFirstSelected();
		if (null == item)
			return;
		PhotoSaver photoSaver = new PhotoSaver();
		photoSaver.save((ViewerItem)item);
	}

	public void bestFit() {
		TiledPhotoPanel panel = viewerState.getPhotoPanel();
		if (null == panel || false == panel.isReady())
			return;
		ViewState viewState = panel.getViewState();
		// The best-fit scale is the inverse of the fit factor; a fit factor of 4 gives 0.25.
		double scale = 1.0 / viewState.getZoomLimits().getFitFactor();
		viewState.setScale(scale);
	}

	//turns the view by 90 degrees clockwise
	@Override
	public void onActivate() {
		((PhotoViewMenuController)getHost()).getViewPanel().rotateSelected(90);
		return;
	}
	
	//turns the view by 90 degrees counterclockwise
	@Override
	public void onDeactivate() {
		((PhotoViewMenuController)getHost()).getViewPanel().rotateSelected(-90);
		return;
	}

	public void takeControl() {
		SyncCommandSender commandSender = viewerContext.getCommandSender();
		//toggle the state of the syncCommandSender
		commandSender.setActive(!commandSender.isActive());
		if (commandSender.isActive()) {
			viewerContext.setSelectedIndex(-1);
			viewerContext.sendViewState();
		}
		return;
	}

	//for the shutdown functionality
	private int destroyed = 0;
	
	@Override
	public void destroy() {
		// The first call sets destroyed to 1 and goes on to release the context and state; a call
		// made after that returns at once.
		if (0 == destroyed) {
			synchronized (this) {
				if (0 == destroyed)
					destroyed = 1;
			}
		}
		else
			if (1 == destroyed)
				return;
		
		// After this, methods that use viewerContext or viewerState must not be called, as they
		// dereference these fields.
		viewerContext = null;
		viewerState = null;

		super.destroy();

		return;
    }
}
