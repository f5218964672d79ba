package qnext.external.services.sphoto.viewer2;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.context.app.ServiceContext;
import qnext.external.services.common.data.value.Setting;
import qnext.external.services.common.gui.FilePackageGui;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.graph.build.GraphItem;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.core.PhotoClient;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.pan.view.ViewportController;
import qnext.external.services.sphoto.sync.SyncCommandSender;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.viewer.PhotoViewer;
import qnext.external.services.sphoto.viewer3.PhotoViewerActionDispatcher;
import qnext.external.services.sphoto.viewer3.PhotoViewerController;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkinIds;
import qnext.services.api.CommonAPI;
import qnext.services.api.SkinAPI;

/**
 * The photo viewer as its parts and the synchronised viewing see it: its view mode, the photo on
 * display, its panels and what the peer's viewer sends while the two are in step.
 */
public class ViewerContext extends GraphItem implements ServiceContext
{
	/** The photo view of the viewer's thumbnails and table **/
	public PhotoViewPanel photoView;

	/**
	 * Final and handed to the controller in start, so both always see the same state.
	 */
	private final ViewerState viewerState = new ViewerState();
	private ViewerSettings guiConfiguration;
	private JSplitPane previewSplitPane;
	private JSplitPane secondarySplitPane;
	private JSplitPane splitPane;
	private PhotoViewer slideshow;
	private ThumbnailList thumbnailList;
	private FilePackageGui filePackageGui;
	private JFrame frame;
	private Object viewerSkin;
	private SyncCommandSender commandSender;

	private int viewMode;
	/* the mode, photo index and rotation this viewer and the peer's last had in step */
	private int syncedMode = -1;
	/**
	 * Also the index last had in step: sendViewState compares against it, and applyValue records
	 * the peer's index here.
	 */
	private int selectedIndex = -1;
	private int syncedRotation;
	private Setting setting;
	private boolean viewerOpen;
	private boolean localMode = true;
	private boolean syncMode;

	private CommonAPI api;
	private PhotoViewMenuController menuController;

	/**
	 * Opens the viewer in the client's panel that the graph holds: the viewer's skin, its
	 * controller and the photo view of thumbnails and table. The peer's photos are added as they
	 * arrive.
	 */
	public void start()
	{
		// Marked open even when the graph has no host panel or API and nothing is built.
		viewerOpen = true;
		final JPanel host = null == getBuildGraph() ? null : (JPanel)getBuildGraph().getRegistry().lookup(JPanel.class);
		api = null == getBuildGraph() ? null : (CommonAPI)getBuildGraph().getRegistry().lookup(CommonAPI.class);
		// Without the host panel or API there is nothing to build into, and every view field stays
		// null.
		if(null == host || null == api)
		{
			return;
		}
		Runnable build = new Runnable()
		{
			public void run()
			{
				PhotoViewerSkin skin = new PhotoViewerSkin();
				PhotoViewerActionDispatcher dispatcher = new PhotoViewerActionDispatcher();
				PhotoViewerController controller = new PhotoViewerController();
				dispatcher.setHandler(controller);
				skin.setDispatcher(dispatcher);
				skin.setItemController(controller);
				skin.initialize(api.skin);
				viewerSkin = skin;
				// Registered so lookups in the graph, such as the items' PhotoSkinLayout lookup,
				// can find the skin.
				getBuildGraph().getRegistry().register(skin);
				splitPane = skin.getMainSplitter();
				secondarySplitPane = skin.getLeftSplitter();
				// the thumbnails above the photo on display
				previewSplitPane = (JSplitPane)skin.findComponent(PhotoViewerSkinIds.rootId + ".previewsplit");
				previewSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
				// 150 pixels from the splitter's left edge.
				splitPane.setDividerLocation(150);
				host.add(skin);
				menuController = new PhotoViewMenuController(ViewerContext.this);
				// Set on the event thread; addPhotos and sendViewState do nothing while it is
				// still null.
				photoView = menuController.getViewPanel();
				skin.getSlideshowButton().addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						photoView.onSlideShowAction();
					}
				});
				controller.setHost(menuController);
				controller.setViewerContext(ViewerContext.this);
				controller.setViewerState(viewerState);
				viewerState.setView(photoView, skin.getImagePanel());
				// The graph may hold no settings; getGuiConfiguration and getPreferences then
				// return null.
				guiConfiguration = (ViewerSettings)getBuildGraph().getRegistry().lookup(ViewerSettings.class);
				if(null != guiConfiguration)
				{
					guiConfiguration.setViewer(ViewerContext.this);
				}
				// Null when the host is not inside a JFrame.
				frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, host);
				PhotoClient client = (PhotoClient)getBuildGraph().getRegistry().lookup(PhotoClient.class);
				// the originals come from the peer of the client's thread
				filePackageGui = new FilePackageGui(api, frame, client.getIndex());
				commandSender = new SyncCommandSender(client);
				host.revalidate();
				// A proportional location is taken from the pane's size at the time of the call,
				// so it is set after the host is revalidated; 1.0 puts the divider at the far end.
				previewSplitPane.setDividerLocation(1.0);
			}
		};
		// invokeAndWait must not be called on the event thread, so there the build runs directly.
		// Elsewhere start waits, so the fields are set when it returns.
		if(SwingUtilities.isEventDispatchThread())
		{
			build.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(build);
			}
			catch(Exception e)
			{
				// An interrupted or failed build is only logged, and fields it did not reach stay
				// null.
				ErrorLog.log(e);
			}
		}
	}

	/**
	 * Shows the photos in the photo view, each in a thumbnail cell whose picture its item loads.
	 */
	public void addPhotos(final List photoItems)
	{
		// Always queued; if photoView is still null when the task runs, these photos are dropped.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(null == photoView)
				{
					return;
				}
				LinkedList items = new LinkedList();
				for(Iterator it = photoItems.iterator(); it.hasNext();)
				{
					// Each item takes the view mode in force when the task runs, not when
					// addPhotos was called.
					ViewerItem item = new ViewerItem(viewMode, (PhotoItem)it.next());
					item.setBuildGraph(getBuildGraph());
					item.createCell((PhotoViewerSkin)viewerSkin, photoView.getListView());
					items.add(item);
				}
				photoView.insertPhotos(items, -1);
				// The viewer state gets the view's own list, so stepping through photos covers all
				// of them, not only the new ones.
				viewerState.showPhotoInfo(photoView.getPhotos());
				menuController.updateButtonStates();
			}
		});
	}

	/**
	 * The viewer's skin: the thumbnail view of the context.
	 */
	public SkinComponent getThumbnailView()
	{
		return (SkinComponent)viewerSkin;
	}

	public SkinAPI getSkin()
	{
		return null == api ? null : api.skin;
	}

	public void setSkin(SkinAPI skin)
	{
	}

	public JComponent getSkinPane()
	{
		return (JComponent)viewerSkin;
	}

	public void setSkinPane(JComponent skinPane)
	{
	}

	public boolean isViewerOpen()
	{
		return viewerOpen;
	}

	public ViewerState getViewerState()
	{
		return viewerState;
	}

	/**
	 * The viewer's settings (a ViewerSettings).
	 */
	public GuiConfiguration getGuiConfiguration()
	{
		return guiConfiguration;
	}

	/**
	 * The viewer's preferences, such as the folder photos are saved to.
	 */
	public ViewerSettings getPreferences()
	{
		return guiConfiguration;
	}

	public JSplitPane getPreviewSplitPane()
	{
		return previewSplitPane;
	}

	public JSplitPane getSecondarySplitPane()
	{
		return secondarySplitPane;
	}

	/** The splitter between the thumbnails and the photo on display **/
	public JSplitPane getSplitPane()
	{
		return splitPane;
	}

	public PhotoViewer getSlideshow()
	{
		return slideshow;
	}

	/**
	 * The photos the viewer saves reduced.
	 */
	public ThumbnailList getThumbnailList()
	{
		// Made on first use and kept, so its save dialog is reused.
		if(null == thumbnailList)
		{
			thumbnailList = new ThumbnailList(this);
		}
		return thumbnailList;
	}

	public FilePackageGui getFilePackageGui()
	{
		return filePackageGui;
	}

	public JFrame getFrame()
	{
		return frame;
	}

	public Object getViewerSkin()
	{
		return viewerSkin;
	}

	public SyncCommandSender getCommandSender()
	{
		return commandSender;
	}

	public int getViewMode()
	{
		return viewMode;
	}

	public void setViewMode(int viewMode)
	{
		this.viewMode = viewMode;
	}

	public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}

	/**
	 * Ends a search: the photo view shows all its photos again.
	 */
	public void clearSearch()
	{
		refresh();
	}

	/**
	 * Sends this viewer's mode, the index of the photo it shows and that photo's rotation to the
	 * peer while this viewer has control, when they differ from what the two last had in step.
	 */
	public void sendViewState()
	{
		// Nothing is sent before start has made the sender and the view, or while the sender is
		// inactive.
		if(null == commandSender || false == commandSender.isActive() || null == photoView)
		{
			return;
		}
		ViewerItem item = getShownItem();
		// -1 when no photo is shown or the item is not in the view's list.
		int index = photoView.getPhotos().indexOf(item);
		int rotation = (null == item) ? 0 : item.getPhotoImage().getInt(PhotoImage.ROTATION, 0);
		// Sent only on a change, so repeated calls do not repeat messages. All three values go
		// together even when only one changed.
		if(photoView.getMode() != syncedMode || index != selectedIndex || rotation != syncedRotation)
		{
			syncedMode = photoView.getMode();
			selectedIndex = index;
			syncedRotation = rotation;
			commandSender.sendMode(0, syncedMode);
			commandSender.sendValue(0, index);
			commandSender.sendSetting(0, new Setting(PhotoImage.ROTATION, String.valueOf(rotation)));
		}
	}

	/**
	 * The photo this viewer shows: the one on display in the preview, else the first selected.
	 */
	private ViewerItem getShownItem()
	{
		if(PhotoView.MODE_LIST == photoView.getMode() && viewerState.hasPhoto())
		{
			return viewerState.getDisplayedItem();
		}
		// May be null; sendViewState then sends index -1 and rotation 0.
		return (ViewerItem)photoView.getCurrentView().getFirstSelected();
	}

	/**
	 * Shows the region of the photo that the peer shows, zoomed to fill the zoom view.
	 */
	public void applyImage(ImageRegion region)
	{
		// Ignored until a photo is on display in a zoom panel.
		if(null != viewerState.getPhotoPanel())
		{
			ViewportController view = viewerState.getPhotoPanel().getViewState().getViewport();
			Rectangle2D.Double bounds = region.getBounds();
			// Photo coordinates become view pixels: shifted by the viewport's offset, then scaled.
			// With x 120, offset 100 and scale 2, the rectangle starts at 40; a width of 50
			// becomes 100.
			int scale = view.getScaleFactor();
			viewerState.getPhotoPanel().getViewState().applyRectangle(new Rectangle((int)Math.round((bounds.x - view.getOffsetX()) * scale),
				(int)Math.round((bounds.y - view.getOffsetY()) * scale), (int)Math.round(bounds.width * scale), (int)Math.round(bounds.height * scale)));
		}
	}

	/**
	 * Takes the peer's view mode: thumbnails, preview or slideshow.
	 */
	public void applyState(int state)
	{
		// Recorded as in step first, so the next sendViewState does not send the peer's mode back.
		syncedMode = state;
		if(null != photoView)
		{
			photoView.setMode(state);
		}
	}

	/**
	 * Takes the peer's setting, the rotation of the photo shown; null clears it.
	 */
	public void applySetting(Setting setting)
	{
		// Kept even when no photo is shown or the setting is not a rotation.
		this.setting = setting;
		ViewerItem item = (null == setting || null == photoView) ? null : getShownItem();
		if(null != item && PhotoImage.ROTATION.equals(setting.getName()))
		{
			// A value that is not a number throws here. It is recorded as in step so it is not
			// echoed back.
			syncedRotation = Integer.parseInt(setting.getValue());
			// The view turns by the difference: a peer rotation of 90 on a photo at 270 turns it
			// by -180.
			photoView.rotateSelected(syncedRotation - item.getPhotoImage().getInt(PhotoImage.ROTATION, 0));
		}
	}

	/**
	 * Takes the peer's value, the index of the photo shown: it is selected, and shown in the
	 * preview; -1 clears it.
	 */
	public void applyValue(int value)
	{
		// Recorded before the range check, so a -1 or out-of-range value also counts as in step.
		setSelectedIndex(value);
		if(null == photoView || 0 > value || value >= photoView.getPhotos().size())
		{
			return;
		}
		Object item = photoView.getPhotos().get(value);
		photoView.getCurrentView().setFocusable(false);
		photoView.getCurrentView().setIndexSelected(value, true);
		photoView.getCurrentView().selectItem(item);
		// Only in list mode does the selected photo go to the zoom view too.
		if(PhotoView.MODE_LIST == photoView.getMode())
		{
			((PhotoViewerController)((PhotoViewerSkin)viewerSkin).getItemController()).showInZoomView();
		}
	}

	public void applyData(Object data)
	{
	}

	public void setLocalMode(boolean local)
	{
		this.localMode = local;
	}

	public void setSyncMode(boolean sync)
	{
		this.syncMode = sync;
	}

	public void enterSync()
	{
	}

	public void leaveSync()
	{
	}

	public void refresh()
	{
		if(null != photoView)
		{
			photoView.refreshView();
		}
	}
}
