/*
 * Builds and owns the photo thumbnail area inside a skinned panel. initPanel places a bordered
 * drag-and-drop hint panel and a template scroll pane, creates the ThumbnailView and a PhotoPanel
 * presenter, and links the two. getPresenter, getThumbnailView and getLayoutContainer rely on
 * initPanel having run, and loadOptions would fail on a null presenter before it. The static
 * optionsLoaded flag is shared by every controller: loadOptions saves the thumbnail pane's
 * updating state into it, and a later initPanel applies that state to the new pane.
 */
package qnext.external.services.sphoto.thumbnail.view;

import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.LayoutContainer;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.lib.border.ColorBorder;
import qnext.external.services.sphoto.cell.PanelLayout;
import qnext.external.services.sphoto.cell.PhotoCell;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.ui.loader.image.ImageBrowseListener;
import qnext.external.services.sphoto.core.image.album.AlbumList;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.external.services.sphoto.view.skin.PhotoPanel;
import qnext.services.api.SkinAPI;

public class PhotoSkinController implements SkinContext, ImageBrowseListener {
	private SkinAPI skinApi;
	/** The panel the thumbnails are laid out in. */
	private JComponent skinPane;
	private ThumbnailView thumbnailView;
	private PhotoPanel presenter;
	private ResizeableGuiConfiguration guiConfiguration;
	/**
	 * The flag is static, so it outlives any one controller. It stays false until some controller
	 * calls loadOptions.
	 */
	private static boolean optionsLoaded = false;
	private ImageLoaderThread imageLoaderThread;
	/** Albums shown in the content share panel. */
	private final AlbumList model = new AlbumList();
	
	public PhotoSkinController(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	public SkinAPI getSkin() {
		return skinApi;
	}

	public void setSkin(SkinAPI skin) {
		this.skinApi = skin;
	}

	public JComponent getSkinPane() {
		return skinPane;
	}

	public void setSkinPane(JComponent skinPane) {
		this.skinPane = skinPane;
	}

	public void initPanel(InstancePanel panel) {
		setSkinPane(panel);
		// With a null layout, children keep the explicit bounds set through SkinUtil instead of
		// being arranged by a layout manager.
		panel.setLayout(null);
		SkinUtil.initComponent((InstanceQuery) panel);

		SkinFrame skinFrame = SkinWindow.getSkinFrame(panel);

		InstanceScrollPane pane = skinApi.getUtility().createTemplateScrollPane();
		SkinUtil.initComponent((InstanceQuery) pane);
		// The view loads the service's skin file, which holds the drop label's string.
		thumbnailView = new ThumbnailView(skinApi, skinFrame, panel, pane);

		//////////////////////////////////////////////
		//Draw a panel which contains the Drop and Drag instruction label on the top.
		InstancePanel panel_2 = skinApi.getUtility().createTemplatePanel(); 
		Color color = SkinUtil.getColor(skinApi.getSkin(), "IZONE.BORDER.COLOR"); 
		// When the skin has no border colour entry, the fixed colour RGB(81, 139, 200) is used.
		if(color == null){
			color = new Color(81, 139, 200);
		} 
		panel_2.setBorder(new ColorBorder(color, 2, 2));
		panel_2.setLayout(null) ;
		// The insets are top 8, left 8, bottom 0 and right 8.
		SkinUtil.setInsets(panel_2,  new Insets(8, 8, 0, 8));
		   
		//Drag and Drop instruction label.
		InstanceLabel label = skinApi.getUtility().createTemplateLabel();
		((FrameLabel)label.getFrameComponent()).setJustification(2);
		// The zero height given in the bounds below depends on this adjust-zero-height flag.
		label.getFrameComponent().getBounds().setAdjustZeroHeight(true);
		label.setText(skinApi.getSkin().findStringTableEntry("IDS_PH_IZONE_TEXT_LABEL_DND")); 
		// The bounds are x 0, y 23, width the parent's width, and height 0.
		SkinUtil.setBounds(label, "0", "23", "parent.width", "0");
		   
		panel.add(panel_2);		
		panel_2.add(label	);
		//////////////////////////////////////////////
		panel.add(pane);

		// This resize runs only after the hint panel and the scroll pane have both been added, so
		// it includes them.
		skinFrame.getSkinContentPane().resizeComponents();
		PhotoCell.setTextColor(SkinUtil.getColor(skinApi.getSkin(), "FRIENDS.TEXT.COLOR"));

		presenter = new PhotoPanel(this);
		// The view passes the presenter on to its item controller, which links the two in both
		// directions.
		thumbnailView.setPresenter(presenter);
		
		//Set Drop and Drag instruction label.
		presenter.getThumbnailDisplay().setDropPanel(panel_2);
		
		ThumbnailPane tp = presenter.getThumbnailDisplay().getThumbnailPane();
		// This restores the updating state saved by the last loadOptions call, or false if none
		// has run.
		tp.setUpdating( optionsLoaded);
		((PanelLayout) tp.panel.getLayout()).setOffset(0);

		// This is the only place the configuration is set, because setGuiConfiguration ignores its
		// argument.
		guiConfiguration = new ResizeableGuiConfiguration();
	}
	
    public PhotoPanel getPresenter() {
        return this.presenter;
    }

    public AlbumList getModel() {
        return this.model;
    }

    public SkinAPI getSkinApi() {
        return this.skinApi;
    }

    public SkinComponent getThumbnailView() {
        return this.thumbnailView;
    }

    public String formatValue(Integer valueToFormat) {
        // The method always returns null, whatever value is passed in.
        return null;
    }

	public GuiConfiguration getGuiConfiguration() {
		return guiConfiguration;
	}

	public void setGuiConfiguration(GuiConfiguration guiConfig) {
	}

	public LayoutContainer getLayoutContainer() {
		return thumbnailView.getLayoutContainer();
	}
	
	public void onRelease() {
	}

	public void updateSize() {
	}
	
	public ImageLoaderThread getImageLoaderThread() {
		return imageLoaderThread;
	}

	public void setImageLoaderThread(ImageLoaderThread imageLoaderThread) {
		this.imageLoaderThread = imageLoaderThread;
	}
	
	public void loadOptions() {
		// Reads through the presenter created in initPanel, so calling this first throws a
		// NullPointerException.
		optionsLoaded = presenter.getThumbnailDisplay().getThumbnailPane().isUpdating();
	}
}
