/*
 * Binds the photo viewer's skinned widgets and exposes them to the controller and other code.
 * loadComponents, after the base class has loaded, looks up each widget by its id from
 * PhotoViewerSkinIds, swaps the two sliders' UIs for wrappers and reads three spacing values from
 * the skin; until it runs, the component getters return null. The set methods push named string
 * parameters into the skin and call refresh only when setParameter returns true. The resource
 * path, layout file and root id tell the base class where the layout lives.
 */
package qnext.external.services.sphoto.viewer3;

import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinSliderUI;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinSliderUIWrapper;
import qnext.external.services.sphoto.core.cell.skin.PhotoSkinBase;
import qnext.external.services.sphoto.gui.cell.host.ViewHost;

public class PhotoViewerSkin extends PhotoSkinBase implements ViewHost
{
	/**
	 * Found through the ids instance rather than a static constant, like infoTable below.
	 */
	protected InstanceScrollPane thumbnailScrollPane = null;
	
	protected InstanceTable infoTable = null;
	
	/**
	 * These protected widget fields are filled in by loadComponents and read through the matching
	 * getters.
	 */
	protected InstanceSplitter mainSplitter, leftSplitter;
	protected AbstractButton downloadButton;
	protected AbstractButton selectButton;
	protected AbstractButton slideshowButton;
	protected AbstractButton takeControlButton;
	protected InstanceLabel  synchStatusLabel;
	protected AbstractButton viewMenuButton;
	protected AbstractButton thumbsMenuButton;
	protected AbstractButton optionsButton;
	protected InstancePanel viewModePanel;
	protected InstancePanel sideMenuPanel;
	protected InstanceComboBox modeCombo;
	
	//zoom view
	protected AbstractButton panButton;
	protected AbstractButton zoomInButton;
	protected AbstractButton zoomOutButton;
	protected AbstractButton zoomIntoButton;
	protected AbstractButton rotateButton;
	protected AbstractButton rotateCButton;
	protected AbstractButton previousPhotoButton;
	protected AbstractButton nextPhotoButton;
	protected AbstractButton slideshowPlayButton;
	protected AbstractButton slideshowPauseButton;
	
	protected InstancePanel expandedViewerContainer;
	protected InstancePanel imagePanel;
	protected InstancePanel imagePanelSlideshow;
	protected InstancePanel rightBottomResizePanel;
	protected InstancePanel bottomResizePanel;
	protected InstancePanel statusPanel;
	
	/**
	 * Returned by getResourcePath and getLayoutFile, which locate the layout among the resources.
	 */
	public static final String SKIN_PATH = "qnext/external/services/sphoto";
	public static final String LAYOUT_FILE = "PLPHTViewer.xml";
	
	private InstanceImage qualityIndicator;
	private InstanceImage panCursorImage;
	private InstanceImage panPressedCursorImage;
	private InstanceImage zoomInCursorImage;
	private InstanceImage zoomOutCursorImage;
	private InstanceImage zoomIntoCursorImage;
	private InstanceImage zoomMaxCursorImage;
	private InstanceLabel zoomSliderLabel;
	private InstanceLabel delaySliderLabel;
	private InstanceLabel nameLabel;
	private InstanceLabel sizeLabel;
	private InstanceTable detailsTable;
	private InstanceSlider zoomSlider;
	private InstanceSlider delaySlider;
	private InstanceImage titleImage;
	
	private InstanceImage logoImage;
	private InstancePanel albumCoverPanel;
	
	/**
	 * Read once from the skin in loadComponents; changing the skin afterwards does not update them
	 * until loadComponents runs again.
	 */
	private int thumbnailSpacingX;
	private int thumbnailSpacingY;
	private int panelBorderTop;
	
	/**
	 * Created in the constructor and returned by getSkinIds, so the base class and loadComponents
	 * share one id object.
	 */
	private final PhotoViewerSkinIds ids;
	
	public PhotoViewerSkin() {
		ids = new PhotoViewerSkinIds();
	}
	
	@Override
	protected void loadComponents() {
		super.loadComponents();

		// Each lookup casts to the expected widget type; a component of another type under the
		// same id throws ClassCastException.
		mainSplitter = (InstanceSplitter)findComponent(PhotoViewerSkinIds.mainSplitId);
		leftSplitter = (InstanceSplitter)findComponent(PhotoViewerSkinIds.leftSplitId);
		takeControlButton = (AbstractButton)findComponent(PhotoViewerSkinIds.takeControlId);
		viewMenuButton = (AbstractButton)findComponent(PhotoViewerSkinIds.viewMenuId);
		thumbsMenuButton = (AbstractButton)findComponent(PhotoViewerSkinIds.thumbsMenuId);
		optionsButton = (AbstractButton)findComponent(PhotoViewerSkinIds.optionsId);
		viewModePanel = (InstancePanel)findComponent(PhotoViewerSkinIds.viewModePanelId);
		sideMenuPanel = (InstancePanel)findComponent(PhotoViewerSkinIds.sideMenuPanelId);
		modeCombo = (InstanceComboBox)findComponent(PhotoViewerSkinIds.modeComboId);
		synchStatusLabel = (InstanceLabel)findComponent(PhotoViewerSkinIds.synchStatusId);
		
		// The controller reads these buttons back; showInZoomView sets the select button selected
		// when it leaves another mode.
		downloadButton = (AbstractButton)findComponent(PhotoViewerSkinIds.downloadId);
		selectButton = (AbstractButton)findComponent(PhotoViewerSkinIds.selectId);
		slideshowButton = (AbstractButton)findComponent(PhotoViewerSkinIds.slideshowId);
		
		thumbnailScrollPane = (InstanceScrollPane)findComponent(ids.scrollPaneId);
		infoTable = (InstanceTable) findComponent(ids.tableId);
		
		titleImage = (InstanceImage)findComponent(PhotoViewerSkinIds.titleImageId);
		
		panButton = (AbstractButton)findComponent(PhotoViewerSkinIds.panId);
		zoomInButton = (AbstractButton)findComponent(PhotoViewerSkinIds.zoomInId);
		zoomOutButton = (AbstractButton)findComponent(PhotoViewerSkinIds.zoomOutId);
		zoomIntoButton = (AbstractButton)findComponent(PhotoViewerSkinIds.zoomIntoId);
		rotateButton = (AbstractButton)findComponent(PhotoViewerSkinIds.rotateId);
		rotateCButton = (AbstractButton)findComponent(PhotoViewerSkinIds.rotateCId);
		// The controller's nextPhoto and previousPhoto check these two buttons' enabled state
		// before moving.
		previousPhotoButton = (AbstractButton)findComponent(PhotoViewerSkinIds.previousPhotoId);
		nextPhotoButton = (AbstractButton) findComponent(PhotoViewerSkinIds.nextPhotoId);
		slideshowPlayButton = (AbstractButton)findComponent(PhotoViewerSkinIds.slideshowPlayId);
		slideshowPauseButton = (AbstractButton)findComponent(PhotoViewerSkinIds.slideshowPauseId);

		zoomSliderLabel = (InstanceLabel)findComponent(PhotoViewerSkinIds.zoomSliderLabelId);
		delaySliderLabel = (InstanceLabel)findComponent(PhotoViewerSkinIds.delaySliderLabelId);
		nameLabel = (InstanceLabel)findComponent(PhotoViewerSkinIds.nameLabelId);
		sizeLabel = (InstanceLabel)findComponent(PhotoViewerSkinIds.sizeLabelId);
		// detailsTable and infoTable are different tables: this one comes from infoTableId, the
		// other from the inherited ids.tableId.
		detailsTable = (InstanceTable)findComponent(PhotoViewerSkinIds.infoTableId);
		zoomSlider = (InstanceSlider)findComponent(PhotoViewerSkinIds.zoomSliderId);
		delaySlider = (InstanceSlider)findComponent(PhotoViewerSkinIds.delaySliderId);
		
		//we have to set the new sliders UI
		SkinSliderUIWrapper zoomSliderUI = new SkinSliderUIWrapper(zoomSlider, (SkinSliderUI)zoomSlider.getUI());
		zoomSlider.setUI(zoomSliderUI);
		
		SkinSliderUIWrapper delaySliderUI = new SkinSliderUIWrapper(delaySlider, (SkinSliderUI)delaySlider.getUI());
		delaySlider.setUI(delaySliderUI);
		
		imagePanel = (InstancePanel)findComponent(PhotoViewerSkinIds.imagePanelId);
		imagePanelSlideshow = (InstancePanel)findComponent(PhotoViewerSkinIds.imagePanelSlideshowId);
		bottomResizePanel = (InstancePanel)findComponent(PhotoViewerSkinIds.bottomResizePanelId);
		rightBottomResizePanel = (InstancePanel) findComponent(PhotoViewerSkinIds.rightBottomResizePanelId);
		statusPanel = (InstancePanel)findComponent(PhotoViewerSkinIds.statusPanelId);
		
		expandedViewerContainer = (InstancePanel)findComponent(PhotoViewerSkinIds.expandedViewerContainerId);
		
		// Cursor images are only stored here and handed out through getters.
		panCursorImage = (InstanceImage)findComponent(PhotoViewerSkinIds.panCursorImageId);
		panPressedCursorImage = (InstanceImage) findComponent(PhotoViewerSkinIds.panPressedCursorImageId);
		zoomInCursorImage = (InstanceImage) findComponent(PhotoViewerSkinIds.zoomInCursorImageId);
		zoomOutCursorImage = (InstanceImage) findComponent(PhotoViewerSkinIds.zoomOutCursorImageId);
		zoomIntoCursorImage = (InstanceImage)findComponent(PhotoViewerSkinIds.zoomIntoCursorImageId);
		zoomMaxCursorImage = (InstanceImage)findComponent(PhotoViewerSkinIds.zoomMaxCursorImageId);
		
		qualityIndicator = (InstanceImage)findComponent(PhotoViewerSkinIds.qualityIndicatorId);
		
		logoImage = (InstanceImage)findComponent(PhotoViewerSkinIds.photoSharingLogoId);
		albumCoverPanel = (InstancePanel)findComponent(PhotoViewerSkinIds.albumCoverPanelId);
		
		// The three layout values are read under the keys shown, with 0 passed as the default.
		thumbnailSpacingX = qnext.external.services.common.gui.skin.SkinUtil.getInt(this.getSkinContext().getSkin(), "Photo.Thumbnail.Spacing.X", 0);
		thumbnailSpacingY = qnext.external.services.common.gui.skin.SkinUtil.getInt(this.getSkinContext().getSkin(), "Photo.Thumbnail.Spacing.Y", 0);
		panelBorderTop = qnext.external.services.common.gui.skin.SkinUtil.getInt(this.getSkinContext().getSkin(), "Photo.Thumbnail.Panel.Border.Top", 0);		
	}
	
	/**
	 * These three methods give the base class the resource path, the layout file and the skin id;
	 * getSkinId returns the same root id as the dispatcher's getRootId.
	 */
	public String getResourcePath()
    { return SKIN_PATH; }

    public String getSkinId()
    { return PhotoViewerSkinIds.rootId; }

    public String getLayoutFile()
    { return LAYOUT_FILE; }

	/**
	 * Plain getters; each returns null until loadComponents has assigned its field.
	 */
	public InstanceImage getTitleImage() { return titleImage; }
	
	public InstanceSplitter getMainSplitter() { return mainSplitter; }

	public AbstractButton getDownloadButton() { return downloadButton; }
	public AbstractButton getSelectButton() { return selectButton; }
	public AbstractButton getSlideshowButton() { return slideshowButton; }

	public AbstractButton getPanButton() { return panButton; }
	public AbstractButton getZoomInButton() { return zoomInButton; }
	public AbstractButton getZoomOutButton() { return zoomOutButton; }
	public AbstractButton getZoomIntoButton() { return zoomIntoButton; }
	public AbstractButton getRotateButton() { return rotateButton; }
	public AbstractButton getRotateCButton() { return rotateCButton; }
	public AbstractButton getPreviousPhotoButton() { return previousPhotoButton; }
	public AbstractButton getNextPhotoButton() { return nextPhotoButton; }
	public AbstractButton getSlideshowPlayButton() { return slideshowPlayButton; }
	public AbstractButton getSlideshowPauseButton() { return slideshowPauseButton; }
	
	public InstanceImage getQualityIndicator() { return qualityIndicator; }
	public InstanceImage getPanCursorImage() { return panCursorImage; }
	public InstanceImage getPanPressedCursorImage() { return panPressedCursorImage; }
	public InstanceImage getZoomInCursorImage() { return zoomInCursorImage; }
	public InstanceImage getZoomOutCursorImage() { return zoomOutCursorImage; }
	public InstanceImage getZoomIntoCursorImage() { return zoomIntoCursorImage; }
	public InstanceImage getZoomMaxCursorImage() { return zoomMaxCursorImage; }
	public InstanceLabel getZoomSliderLabel() { return zoomSliderLabel; }
	public InstanceLabel getDelaySliderLabel() { return delaySliderLabel; }
	public InstanceLabel getNameLabel() { return nameLabel; }
	public InstanceLabel getSizeLabel() { return sizeLabel; }
	public InstanceTable getDetailsTable() { return detailsTable; }
	public InstanceSlider getZoomSlider() { return zoomSlider; }
	public InstanceSlider getDelaySlider() { return delaySlider; }
	public InstancePanel getExpandedViewerContainer() { return expandedViewerContainer; }
	public InstancePanel getImagePanel() { return imagePanel; }
	public InstancePanel getImagePanelSlideshow() { return imagePanelSlideshow; }
	public InstancePanel getRightBottomResizePanel() { return rightBottomResizePanel; }
	public InstancePanel getBottomResizePanel() { return bottomResizePanel; }
	public InstancePanel getStatusPanel() { return statusPanel; }
	public InstanceImage getLogoImage() { return logoImage; }
	public InstanceSplitter getLeftSplitter() { return leftSplitter; }
	public InstanceScrollPane getThumbnailScrollPane() { return thumbnailScrollPane; }
	public InstanceTable getInfoTable() { return infoTable; }
	public InstancePanel getAlbumCoverPanel() { return albumCoverPanel; }
	public AbstractButton getViewMenuButton() { return viewMenuButton; }
	public AbstractButton getThumbsMenuButton() { return thumbsMenuButton; }
	public AbstractButton getOptionsButton() { return optionsButton; }
	public InstancePanel getViewModePanel() { return viewModePanel; }
	public InstancePanel getSideMenuPanel() { return sideMenuPanel; }
	public InstanceComboBox getModeCombo() { return modeCombo; }
	
	/**
	 * Returns the instance built in the constructor, typed as the common SkinIds.
	 */
	@Override
	public qnext.external.services.common.gui.skin.SkinIds getSkinIds() { return ids; }

	/**
	 * Refreshes only when setParameter returns true, and sets no Invalidate parameter, unlike
	 * setViewerMode and setSearchMode.
	 */
	public void setZoomViewEnabled(boolean state) {
		if (true == setParameter("ZoomViewEnabled", String.valueOf(state)))
			refresh();
	}
	
	/**
	 * Sets Invalidate to true before refreshing, but only when the ViewerMode parameter was
	 * accepted.
	 */
	public void setViewerMode(String mode) {	
		if (setParameter("ViewerMode", mode)) {
			setParameter("Invalidate", "true");
			refresh();
		}		
	}

	/**
	 * exitSearch calls setSearchEmpty(false) and then this with false, so Invalidate is set here
	 * and not there.
	 */
	public void setSearchMode(boolean state) {
		if (setParameter("Search", String.valueOf(state))) {
			setParameter("Invalidate", "true");
			refresh();
		}		
	}
	

	/**
	 * The flag goes in as the text true or false, and refresh follows only on a true result;
	 * setDownloadAllowed works the same way.
	 */
	public void setButtonsEnabled(boolean state) {
		if (setParameter("ButtonsEnabled", String.valueOf(state)))
			refresh();
	}

	public void setDownloadAllowed(boolean state) {
		if (setParameter("DownloadAllowed", String.valueOf(state)))
			refresh();
		
	}

	/**
	 * Invalidate is only set when the search is marked empty; clearing the flag refreshes without
	 * it.
	 */
	public void setSearchEmpty(boolean state) {
		if (setParameter("SearchEmpty", String.valueOf(state))) {

			if (state) {
				setParameter("Invalidate", "true");
			}

			refresh();
		}
	}
	
	/**
	 * The boolean is stored as the text Playing or Paused rather than true or false.
	 */
	public void setPlayState(boolean state) {
		if (setParameter("PlayState", (state)?"Playing":"Paused")) {
			refresh();
		}
	}

	/**
	 * Spacing and border values come from loadComponents and are 0 when that has not run.
	 */
	public int getThumbnailSpacingX() {
		return thumbnailSpacingX;
	}

	public int getThumbnailSpacingY() {
		return thumbnailSpacingY;
	}
	
	public int getPanelBorderTop() {
		return panelBorderTop;
	}

	public AbstractButton getTakeControlButton() {
		return takeControlButton;
	}

	public InstanceLabel getSynchStatusLabel() {
		return synchStatusLabel;
	}
}
