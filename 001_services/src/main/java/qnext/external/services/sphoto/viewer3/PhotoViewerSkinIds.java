/*
 * Defines the string ids of the photo viewer's skin components, each formed from the viewer's root
 * id, a dot and a fixed name. The root id comes from PhotoConstants; the skin uses these constants
 * with findComponent and getSkinId, the dispatcher uses rootId for getRootId, and getPrefix hands
 * the same prefix to the base class.
 */
package qnext.external.services.sphoto.viewer3;

import qnext.external.services.sphoto.core.cell.skin.BaseSkinIds;
import qnext.external.services.sphoto.core.PhotoConstants;

public class PhotoViewerSkinIds extends BaseSkinIds
{
	/**
	 * Static fields initialize in textual order, so rootId and prefix must stay declared above
	 * every id built from them.
	 */
	public static final String rootId = PhotoConstants.getInstance().getViewerId();
	/**
	 * Package-private; if rootId were R, mainSplitId would be R.mainsplit.
	 */
	static final String prefix = rootId + '.';
	public static final String mainSplitId = prefix + "mainsplit";
	public static final String leftSplitId = prefix + "leftsplit";
	public static final String takeControlId = prefix + "TakeControl";
	public static final String synchStatusId = prefix + "SynchStatus";
	public static final String downloadId = prefix + "Download";
	public static final String selectId = prefix + "Select";
	public static final String slideshowId = prefix + "Slideshow";
	public static final String titleImageId = prefix + "TitleImage";
	public static final String viewMenuId = prefix + "ViewMenu";
	public static final String thumbsMenuId = prefix + "ThumbsMenu";
	public static final String optionsId = prefix + "Options";
	public static final String viewModePanelId = prefix + "ViewModePanel";
	public static final String sideMenuPanelId = prefix + "SideMenuPanel";
	public static final String modeComboId = prefix + "ModeCombo";
	
	/**
	 * Ids for the image panels, resize panels, status panel, quality indicator and cursor images,
	 * each looked up in PhotoViewerSkin.loadComponents.
	 */
	public static final String expandedViewerContainerId = prefix + "ExpandedViewerContainer";
	public static final String imagePanelId = prefix + "ExpandedViewerImagePanel";
	public static final String imagePanelSlideshowId = prefix + "ExpandedViewerImagePanelSlideshow";
	public static final String rightBottomResizePanelId = prefix + "ExpandedViewerRightBottomResizePanel";
	public static final String bottomResizePanelId = prefix + "ExpandedViewerBottomResizePanel";
	public static final String statusPanelId = prefix + "ExpandedViewerStatusPanel";
	public static final String qualityIndicatorId = prefix + "ExpandedViewerQualityIndicator";
	public static final String panCursorImageId = prefix + "ExpandedViewerPanCursorImage";
	public static final String panPressedCursorImageId = prefix + "ExpandedViewerPanPressedCursorImage";
	public static final String zoomInCursorImageId = prefix + "ExpandedViewerZoomInCursorImage";
	public static final String zoomOutCursorImageId = prefix + "ExpandedViewerZoomOutCursorImage";
	public static final String zoomIntoCursorImageId = prefix + "ExpandedViewerZoomIntoCursorImage";
	public static final String zoomMaxCursorImageId = prefix + "ExpandedViewerZoomMaxCursorImage";
	
	public static final String panId = prefix + "ExpandedViewerPan";
	public static final String zoomInId = prefix + "ExpandedViewerZoomIn";
	public static final String zoomOutId = prefix + "ExpandedViewerZoomOut";
	public static final String zoomIntoId = prefix + "ExpandedViewerZoomInto";
	public static final String originalId = prefix + "ExpandedViewerOriginal";
	public static final String rotateId = prefix + "ExpandedViewerRotate";
	public static final String rotateCId = prefix + "ExpandedViewerRotateC";
	
	public static final String zoomSliderLabelId = prefix + "ExpandedViewerZoomSliderLabel";
	public static final String delaySliderLabelId = prefix + "ExpandedViewerDelaySliderLabel";
	public static final String nameLabelId = prefix + "ExpandedViewerNameLabel";
	public static final String sizeLabelId = prefix + "ExpandedViewerSizeLabel";
	/**
	 * infoTableId names the skin's details table; the skin's info table comes from the inherited
	 * table id instead.
	 */
	public static final String infoTableId = prefix + "ExpandedViewerInfoTable";
	public static final String zoomSliderId = prefix + "ExpandedViewerZoomSlider";
	public static final String delaySliderId = prefix + "ExpandedViewerDelaySlider";
	public static final String previousPhotoId = prefix + "ExpandedViewerPreviousPhoto";
	public static final String nextPhotoId = prefix + "ExpandedViewerNextPhoto";
	public static final String slideshowPlayId = prefix + "ExpandedViewerSlideshowPlay";
	public static final String slideshowPauseId = prefix + "ExpandedViewerSlideshowPause";
	public static final String albumCoverPanelId = prefix + "AlbumCoverPanel";
	public static final String photoSharingLogoId = prefix + "PhotoSharingLogo";
	
	/**
	 * Returns the same prefix used above, so the base class sees the same prefix as these
	 * constants.
	 */
	@Override
	protected String getPrefix() { return prefix; }    
}
