/*
 * A SkinContainer for the photo thumbnail area. It holds the skin API, frame, content panel and
 * scroll pane, three spacing values and seven file-type icons. For the PhotoSkinLayout queries it
 * has no matching component for, such as buttons, table, labels, combo boxes, images, caption and
 * tool tip, it returns null. The constructor makes sure the album share frame exists, loading it
 * from the service's own skin file if needed, then reads the skin settings and icons. setPresenter
 * must run before refreshView, since that method and the item controller's host both use the
 * presenter.
 */
package qnext.external.services.sphoto.thumbnail.view;

import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.ItemController;
import qnext.external.services.common.gui.skin.LayoutHelper;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinStyle;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.client.gui.skin.RowLayout;
import qnext.external.services.sphoto.view.skin.PhotoPanel;
import qnext.external.services.sphoto.photomenu.ThumbnailLayoutFactory;
import qnext.external.services.sphoto.albumshare.AlbumTreeEditorListener;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.services.api.SkinAPI;

public class ThumbnailView extends SkinContainer implements PhotoSkinLayout {
	private SkinAPI skinApi;
	private SkinFrame skinFrame;
	private LayoutHelper layoutHelper;
	private PhotoPanel presenter;
	private InstancePanel panel;
	private InstanceScrollPane scrollPane;
	private PhotoActionController cellRenderer;
	private ImageIcon bmpIcon;
	private ImageIcon gifIcon;
	private ImageIcon jpgIcon;
	private ImageIcon pngIcon;
	private ImageIcon tgaIcon;
	private ImageIcon tifIcon;
	private ImageIcon movieIcon;
	private int spacingX;
	private int spacingY;
	private int panelBorderTop;

	public ThumbnailView(SkinAPI sa, SkinFrame frame, InstancePanel panel, InstanceScrollPane pane) {
		this.skinApi=sa;
		this.skinFrame=frame;
		this.panel = panel;
		this.scrollPane = pane;
		// The frame is given to the inherited layout container before anything else, so later
		// layout work has a frame to use.
		getLayoutContainer().setFrame(frame.getFrame());

		// The extension is loaded only when the frame is missing, so building a second view does
		// not load it again.
		if (!sa.getUtility().frameExists("PLPHTCFGAlbumShare"))
		{
			// the album share configuration frame does not exist yet,
			// so load it from this service's own skin file.
			if (null == sa.loadSkinExtension(this,
					"qnext/external/services/sphoto/PLPHTCFGAlbumShare.xml",
					"qnext/external/services/sphoto"))
			{
				// A failed load stops construction with this exception, so no view is left half
				// built.
				throw new NullPointerException("Unable to load default skinApi extension!");
			}
		}

		// Each read passes 0 as its default, and the same values are later returned by both getter
		// pairs.
		this.spacingX = SkinUtil.getInt(sa.getSkin(), "Photo.Thumbnail.Spacing.X", 0);
		this.spacingY = SkinUtil.getInt(sa.getSkin(), "Photo.Thumbnail.Spacing.Y", 0);
		this.panelBorderTop = SkinUtil.getInt(sa.getSkin(), "Photo.Thumbnail.Panel.Border.Top", 0);
	
		this.layoutHelper = new LayoutHelper(this);
		// The controller starts with a null argument; its host is set only later, in setPresenter.
		this.cellRenderer = new AlbumTreeEditorListener(null);
		
		bmpIcon =  Skin.findImage("Photo.FileIcon.Bmp"); 
		gifIcon = Skin.findImage("Photo.FileIcon.Gif"); 
		jpgIcon = Skin.findImage("Photo.FileIcon.Jpg"); 
		pngIcon = Skin.findImage("Photo.FileIcon.Png"); 
		tgaIcon = Skin.findImage("Photo.FileIcon.Tga"); 
		tifIcon = Skin.findImage("Photo.FileIcon.Tif"); 

		movieIcon = Skin.findImage("Photo.FileIcon.Movie"); 
	}

	public void setPresenter(PhotoPanel presenter) {
		this.presenter = presenter;
		// The field is assigned before it is handed on, so the controller's host and this view
		// share one presenter.
		cellRenderer.setHost(this.presenter);
	}

	/**
	 * All navigation and selection buttons are null, so callers must test for null before using
	 * them.
	 */
	public AbstractButton getFirstButton() { return null; }
	public AbstractButton getLastButton() { return null; }
	public AbstractButton getNextButton() { return null; }
	public AbstractButton getDeleteButton() { return null; }
	public AbstractButton getOpenButton() { return null; }
	public AbstractButton getCloseButton() { return null; }
	public AbstractButton getPreviousButton() { return null; }
	public AbstractButton getSelectAllButton() { return null; }
	public AbstractButton getSelectNoneButton() { return null; }
	/**
	 * Each call builds a new factory from the current skin, not a cached one.
	 */
	public RowLayout createLayout() { return new ThumbnailLayoutFactory(skinApi.getSkin()); }

	/**
	 * The thumbnail view has no full view and no state to go back to: both leave it as it is.
	 */
	public void showFullView() { }
	public void reset() { }

	/**
	 * getThumbnailSpacingX and getSpacingX return the same field, as do getPanelBorderTop and
	 * getBorderTop.
	 */
	public int getThumbnailSpacingX() { return spacingX; }
	public int getThumbnailSpacingY() { return spacingY; }
	public int getPanelBorderTop() { return panelBorderTop; }

	public InstanceScrollPane getScrollPane() { return scrollPane; }
	public InstanceTable getTable() { return null; }
	public Icon getFolderIcon() { return null; }
	public Icon getDriveIcon() { return null; }
	public ImageIcon getBmpIcon() { return bmpIcon; }
	public ImageIcon getGifIcon() { return gifIcon; }
	public ImageIcon getJpgIcon() { return jpgIcon; }
	public ImageIcon getPngIcon() { return pngIcon; }
	public ImageIcon getTgaIcon() { return tgaIcon; }
	public ImageIcon getTifIcon() { return tifIcon; }
	public ImageIcon getMovieIcon() { return movieIcon; }

	public InstanceLabel getTitleLabel() { return null; }
	public InstanceComboBox getFilterComboBox() { return null; }
	public InstanceComboBox getComboBox() { return null; }

	/**
	 * Refreshes through the presenter's view, so it throws a NullPointerException before
	 * setPresenter has been called.
	 */
	public void refreshView() { presenter.getView().refreshView(); }

	public void onDisplay() {
	}

	/**
	 * The method is left empty, so the inherited initComponents call adds nothing here; everything
	 * is set up in the constructor.
	 */
	@Override
	protected void initComponents() {
	}

	public InstanceImage getLogoImage() {
		return null;
	}

	public InstanceImage getBannerImage() {
		return null;
	}

	@Override
	public SkinStyle getStyle() {
		return null;
	}

	public String getCaption() {
		return null;
	}

	public String getToolTip() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public ImageIcon getHoverIcon() {
		return null;
	}

	public ImageIcon getDisabledIcon() {
		return null;
	}

	@Override
	public SkinAPI getSkinApi() {
		return this.skinApi;
	}

	@Override
	public SkinFrame getSkinFrame() {
		return this.skinFrame;
	}

	@Override
	public LayoutHelper getLayoutHelper() {
		return this.layoutHelper;
	}

	@Override
	public JComponent getContentComponent() {
		return this.panel;
	}

	public int getSpacingX() {
		return spacingX;
	}

	public int getSpacingY() {
		return spacingY;
	}

	public int getBorderTop() {
		return this.panelBorderTop;
	}

	@Override
	public ItemController getItemController() {
		// Returns the AlbumTreeEditorListener created in the constructor, whose host is the
		// presenter once setPresenter has run.
		return this.cellRenderer;
	}
}
