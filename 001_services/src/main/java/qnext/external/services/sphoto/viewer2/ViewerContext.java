package qnext.external.services.sphoto.viewer2;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.value.Setting;
import qnext.external.services.common.gui.FilePackageGui;
import qnext.external.services.lib.graph.build.GraphItem;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.sync.SyncCommandSender;
import qnext.external.services.sphoto.thumbnail.view.PhotoSkinController;
import qnext.external.services.sphoto.viewer.PhotoViewer;
import qnext.services.api.CommonAPI;

/**
 * The photo viewer as its parts and the synchronised viewing see it: its view mode, the photo on
 * display, its panels and what the peer's viewer sends while the two are in step.
 */
public class ViewerContext extends GraphItem
{
	/** The photo view of the viewer's thumbnails and table **/
	public PhotoViewPanel photoView;

	private final ViewerState viewerState = new ViewerState();
	private ViewerSettings guiConfiguration;
	private JSplitPane previewSplitPane;
	private JSplitPane secondarySplitPane;
	private JSplitPane splitPane;
	private PhotoViewer slideshow;
	private FilePackageGui filePackageGui;
	private JFrame frame;
	private Object viewerSkin;
	private SyncCommandSender commandSender;

	private int viewMode;
	private int selectedIndex = -1;
	private Setting setting;
	private boolean viewerOpen;
	private boolean localMode = true;
	private boolean syncMode;

	private PhotoSkinController thumbnails;

	/**
	 * Opens the viewer: the thumbnails are built in the client's panel that the graph holds.
	 */
	public void start()
	{
		viewerOpen = true;
		final JPanel host = null == getBuildGraph() ? null : (JPanel)getBuildGraph().getRegistry().lookup(JPanel.class);
		final CommonAPI api = null == getBuildGraph() ? null : (CommonAPI)getBuildGraph().getRegistry().lookup(CommonAPI.class);
		if(null == host || null == api)
		{
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final InstancePanel panel = api.skin.getUtility().createTemplatePanel();
				host.add(panel);
				// the skinned parts are laid out again whenever the client's window is resized
				panel.addComponentListener(new ComponentAdapter()
				{
					public void componentResized(ComponentEvent e)
					{
						SkinFrame frame = SkinWindow.getSkinFrame(panel);
						if(null != frame)
						{
							frame.getSkinContentPane().resizeComponents(panel);
						}
					}
				});
				thumbnails = new PhotoSkinController(api.skin);
				thumbnails.initPanel(panel);
				host.revalidate();
			}
		});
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
	public Object getGuiConfiguration()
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
	 * Sends this viewer's mode and photo index to the peer.
	 */
	public void sendViewState()
	{
		if(null != commandSender)
		{
			commandSender.sendMode(0, viewMode);
			commandSender.sendValue(0, selectedIndex);
		}
	}

	/**
	 * Shows the region of the photo that the peer shows.
	 */
	public void applyImage(ImageRegion region)
	{
		if(null != viewerState.getPhotoPanel())
		{
			viewerState.getPhotoPanel().getViewState().applyRegion(region);
		}
	}

	/**
	 * Takes the peer's view mode.
	 */
	public void applyState(int state)
	{
		setViewMode(state);
	}

	/**
	 * Takes the peer's setting; null clears it.
	 */
	public void applySetting(Setting setting)
	{
		this.setting = setting;
	}

	/**
	 * Takes the peer's value, such as the index of the photo shown; -1 clears it.
	 */
	public void applyValue(int value)
	{
		setSelectedIndex(value);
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
