/*
 * Binds the controls and images of the album share skin to fields and hands them to the photo
 * views through the PhotoSkinLayout getters. bindControls is where the fields get their values, so
 * the getters return null until it has run. Most controls are found through key fields of the
 * share skin resources, while the file icons, album covers and video stamps are found through
 * fixed image names. View state goes back to the skin as string properties, each followed by a
 * refresh. Getters for parts this skin lacks return null or false.
 */
package qnext.external.services.sphoto.albumshare;

import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.MenuItemSkin;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.sphoto.photomenu.ThumbnailLayoutFactory;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.client.gui.skin.RowLayout;

public class PhotoListView extends SkinLayout implements PhotoSkinLayout{
	
	private InstancePanel sourcePanel;
	private InstancePanel qcastPanel;
	
	private InstanceScrollPane albumScrollPane;
	private InstanceTable albumTable;
	private Icon placeholderIcon;
	private Icon selectedIcon;
	private InstanceImage logoImage;
	
	private AbstractButton selectAllButton;
	private AbstractButton clearButton;
	private AbstractButton deleteButton;
	private AbstractButton addButton;
	private AbstractButton moveUpButton;
	private AbstractButton moveDownButton;
	private AbstractButton thumbnailViewButton;
	private AbstractButton fullViewButton;
	
	private AbstractButton sortButton;	
	private AbstractButton refreshButton;
	private AbstractButton renameButton;
	private InstanceLabel titleLabel;
	
	private RowLayout albumModel;
	
	private ImageIcon bmpFileIcon;
	private ImageIcon gifFileIcon;
	private ImageIcon jpgFileIcon;
	private ImageIcon pngFileIcon;
	private ImageIcon tgaFileIcon;
	private ImageIcon tifFileIcon;
	private ImageIcon movieFileIcon;
	private ImageIcon videoThumbnailStamp;
	private ImageIcon videoThumbnailSelectedStamp;
	
	private ImageIcon defaultAlbumCover;
	private ImageIcon templateAlbumCover;
	
	private InstanceImage thumbnailBackground; 
	private InstanceImage thumbnailFrame;
	private InstanceTree albumTree;
	private int thumbnailSpacingX;
	private int thumbnailSpacingY;
	
	private int thumbnailBorderTop;
	
	private InstanceScrollPane thumbnailScrollPane;
	
	private InstanceTable thumbnailTable;

	private InstanceSplitter splitter;
	private InstanceLabel statusLabel;
	private JToggleButton viewToggleButton;

	@Override
	protected MenuItemSkin getSkinDefinition() {
		return AlbumShareResources.getInstance();
	}

	/**
	 * The album share frame of the service's own skin file.
	 */
	@Override
	public String getDialogName() {
		return "PLPHTCFGAlbumShare";
	}

	@Override
	public String getPropertiesFile() {
		return "qnext/external/services/sphoto/PLPHTCFGAlbumShare.xml";
	}

	@Override
	public String getBasePackage() {
		return "qnext/external/services/sphoto";
	}
	
	@Override
	protected void bindControls(){
		super.bindControls();
		Skin skinXml = getSkinApi().getSkin();
		// The cast needs skin to be an AlbumShareResources, such as the instance getSkinDefinition
		// hands over; any other type throws ClassCastException here.
		AlbumShareResources shareSkin = (AlbumShareResources) skin;
		sourcePanel = (InstancePanel) findComponent("Pane.Source");		
		qcastPanel = (InstancePanel) findComponent("Pane.Qcast");
		// Each findComponent result is cast to the type the view expects, so a skin that puts
		// another component type under one of these keys makes binding fail with a
		// ClassCastException.
		albumScrollPane = (InstanceScrollPane) findComponent(shareSkin.sharedThumbnailScrollPane);
		albumTable = (InstanceTable) findComponent(shareSkin.sharedDetailsTable);
		// The icons are read out of the image components right away, so a key with no component
		// fails here with a NullPointerException rather than later in the view.
		placeholderIcon = 	((InstanceImage) findComponent(shareSkin.photoIconImage)).getIcon();
		selectedIcon = 	((InstanceImage) findComponent(shareSkin.photoIconSharedImage)).getIcon();
		logoImage = (InstanceImage) findComponent(shareSkin.preprocessImage);
	
		albumTree = (InstanceTree) findComponent(shareSkin.albumTree);
	
		statusLabel = (InstanceLabel) findComponent(shareSkin.previewLabel);
		splitter = (InstanceSplitter) findComponent(shareSkin.splitter);
		
		// Field names and skin keys differ: the thumbnail view button comes from the share key,
		// the full view button from unshare, delete from rotate and add from
		// rotateCounterClockwise. getQCastButton and getPhotoListButton return the first two, so
		// changing a key here moves a control to another getter.
		thumbnailViewButton = (AbstractButton) findComponent(shareSkin.share);
		fullViewButton = (AbstractButton) findComponent(shareSkin.unshare);
		deleteButton = (AbstractButton) findComponent(shareSkin.rotate);
		addButton = (AbstractButton) findComponent(shareSkin.rotateCounterClockwise);
		moveUpButton = (AbstractButton) findComponent(shareSkin.albumCover);
		moveDownButton = (AbstractButton) findComponent(shareSkin.thumbnailZoom);
		renameButton = (AbstractButton) findComponent(shareSkin.slideshow);
		titleLabel = (InstanceLabel) findComponent(shareSkin.dndLabel);
		
		// The layout factory is built once per binding, and createLayout hands back this same
		// instance on every call.
		albumModel = new ThumbnailLayoutFactory(skinXml);
		
		sortButton = (AbstractButton) findComponent(shareSkin.increaseThumbs);
		refreshButton = (AbstractButton) findComponent(shareSkin.decreaseThumbs);
		
		// The control under the thumbsSize key must be a JToggleButton; getSelectionToggle returns
		// it.
		viewToggleButton = (JToggleButton) findComponent(shareSkin.thumbsSize);
		
		// These static image lookups use fixed names rather than the share skin's key fields, so a
		// key change in the resources does not reach them.
		bmpFileIcon = Skin.findImage("Photo.FileIcon.Bmp");
		gifFileIcon = Skin.findImage("Photo.FileIcon.Gif");
		jpgFileIcon = Skin.findImage("Photo.FileIcon.Jpg");
		pngFileIcon = Skin.findImage("Photo.FileIcon.Png");
		tgaFileIcon = Skin.findImage("Photo.FileIcon.Tga");
		tifFileIcon = Skin.findImage("Photo.FileIcon.Tif");
		movieFileIcon = Skin.findImage("Photo.FileIcon.Movie");

		defaultAlbumCover = Skin.findImage("Photo.DefaultAlbumCover");
		templateAlbumCover = Skin.findImage("Photo.TemplateAlbumCover");
		
		videoThumbnailStamp = Skin.findImage("Photo.VideoThumbnailStamp");
		videoThumbnailSelectedStamp = Skin.findImage("Photo.VideoThumbnailSelectedStamp");
		
		thumbnailBackground = (InstanceImage)  findComponent(shareSkin.activeBackgroundImage);
		thumbnailFrame = (InstanceImage)  findComponent(shareSkin.inactiveBackgroundImage);
		// Spacing and top border are ints read from the current skin with 0 passed as the default
		// argument; getThumbnailSpacingX, getThumbnailSpacingY and getPanelBorderTop return them
		// unchanged.
		thumbnailSpacingX =  SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.X", 0);
		thumbnailSpacingY =  SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.Y", 0);
		thumbnailBorderTop = SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Panel.Border.Top", 0);	
		thumbnailScrollPane = (InstanceScrollPane) findComponent(shareSkin.previewScrollPane);
		thumbnailTable = (InstanceTable) findComponent(shareSkin.previewTable);
				
	}
	
	public InstanceTree getAlbumTree() {
		return albumTree;
	}
		
	public AbstractButton getSortButton() {
		return sortButton;
	}
	
	public AbstractButton getRefreshButton() {
		return refreshButton;
	}
	
	/**
	 * No new layout is made: the one built in bindControls is returned, and every caller shares
	 * it.
	 */
	public RowLayout createLayout() {
		return albumModel;
	}
	
	public AbstractButton getRenameButton() {
		return renameButton;
	}	
	
	public InstanceLabel getTitleLabel() {
		return titleLabel;
	}
	public InstanceTable getAlbumTable() {
		return albumTable;
	}

	public Icon getPlaceholderIcon() {
		return placeholderIcon;
	}

	public Icon getSelectedIcon() {
		return selectedIcon;
	}
	
	public InstanceScrollPane getAlbumScrollPane() {
		return albumScrollPane;
	}

	public InstanceImage getLogoImage() {
		return logoImage;
	}

	public boolean isDragEnabled(){
		// Dragging out of this view is reported as off.
		return false;
	}

	public InstanceComboBox getComboBox() {
		// This skin has no combo box, so callers get null and must allow for it.
		return null;
	}

	public AbstractButton getSelectAllButton() {
		return selectAllButton;
	}

	public AbstractButton getSelectNoneButton() {
		return clearButton;
	}

	public AbstractButton getDeleteButton() {
		return deleteButton;
	}

	public AbstractButton getAddButton() {
		return addButton;
	}

	public AbstractButton getQCastButton() {
		return thumbnailViewButton;
	}

	public AbstractButton getPhotoListButton() {
		return fullViewButton;
	}

	public AbstractButton getPrimaryButton() {
		// Returns the control bound from the albumCover key.
		return moveUpButton;
	}

	public AbstractButton getSecondaryButton() {
		// Returns the control bound from the thumbnailZoom key.
		return moveDownButton;
	}
		
	public void setAlbumCount(int count) {
		// The refresh runs only when setProperty reports a changed value, so setting the same
		// count twice redraws once. The count is stored as its decimal string; for example, 3
		// becomes "3".
		boolean changed = setProperty("PhotoAlbumsCount", String.valueOf(count));
		if (changed) 
			refresh();
		
	}

	public ImageIcon getBmpIcon() {
		return bmpFileIcon;
	}

	public ImageIcon getGifIcon() {
		return gifFileIcon;
	}

	public ImageIcon getJpgIcon() {
		return jpgFileIcon;
	}

	public ImageIcon getPngIcon() {
		return pngFileIcon;
	}

	public ImageIcon getTgaIcon() {
		return tgaFileIcon;
	}

	public ImageIcon getTifIcon() {
		return tifFileIcon;
	}
	
	public ImageIcon getMovieIcon() {
		return movieFileIcon;
	}
	
	public ImageIcon getDefaultAlbumCover() {
		return defaultAlbumCover;
	}

	public ImageIcon getTemplateAlbumCover() {
		return templateAlbumCover;
	}

	public ImageIcon getVideoThumbnailSelectedStamp() {
		return videoThumbnailSelectedStamp;
	}
	
	public ImageIcon getVideoThumbnailStamp() {
		return videoThumbnailStamp;
	}

	public void activatePhoto() {	
			// Unlike setAlbumCount, this refreshes even when the property already held true.
			setProperty("PhotoActivated", String.valueOf(true));
			refresh();
		}

	public void setHeaderVisible(boolean isMultiple) {
		// The flag is stored as the string "true" or "false" under EnableDnDLabel, and the skin is
		// refreshed on every call.
		setProperty("EnableDnDLabel", String.valueOf(isMultiple));
		refresh();		
	}

	public void showFullView() {	
		setProperty("FullViewActivated", String.valueOf(true));
		refresh();
		}

	public InstanceLabel getHeaderLabel() {
		// No header label is bound for this view, so null comes back.
		return null;
	}

	public InstanceImage getThumbnailBackground() {
		return thumbnailBackground;	
	}

	public InstanceImage getThumbnailFrame() {
		return thumbnailFrame;
	}

	public int getThumbnailSpacingX() {
		return thumbnailSpacingX;
	}
	
	public int getThumbnailSpacingY() {
		return thumbnailSpacingY;
	}
	
	public int getPanelBorderTop() {
		return thumbnailBorderTop;
	}
	
	public InstancePanel getSourcePanel() {
		return sourcePanel;
	}

	public InstanceScrollPane getScrollPane() {
		return thumbnailScrollPane;
	}

	public InstanceTable getTable() {
		return thumbnailTable;
	}
	
	public InstanceSplitter getSplitter() {
		return splitter;
	}

	public InstanceLabel getStatusLabel() {
		return statusLabel;
	}
	
	public JToggleButton getSelectionToggle() {
		return viewToggleButton;
	}
	public InstancePanel getListComponent() {
		// The list component is the pane bound from the fixed Pane.Qcast name, not from a share
		// skin key.
		return qcastPanel;
	}

	/**
	 * The skin has no hover, disabled, previous, next, detail or back parts for this view.
	 */
	public ImageIcon getHoverIcon() {
		return null;
	}

	public ImageIcon getDisabledIcon() {
		return null;
	}

	public AbstractButton getPreviousButton() {
		return null;
	}

	public AbstractButton getNextButton() {
		return null;
	}

	public AbstractButton getDetailButton() {
		return null;
	}

	public AbstractButton getBackButton() {
		return null;
	}

	/**
	 * There is nothing to reset; bound fields keep their values until bindControls runs again.
	 */
	public void reset() {
	}
}
