package qnext.external.services.sphoto.ui.view.browse;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.folder.FolderChooserPanel;
import qnext.external.services.common.gui.skin.ItemController;
import qnext.external.services.common.gui.skin.MenuItemSkin;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinOptionsPanel;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.graph.build.BuildGraphProvider;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.client.gui.skin.NameProviderBase;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.core.PhotoConstants;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.services.api.SkinAPI;

/**
 * The skin of the photo browse dialog: the folders of this computer, the photos of the folder
 * chosen to pick from, the controller its rotate buttons act on and its close button. The photos
 * are shown as on the album share page, in the frame of this dialog. It is set up with the skin
 * and the parent window, then built into a dialog of the given class.
 */
public class BrowseSkin extends PhotoListView implements BuildGraphProvider
{
	/**
	 * What the dialog is built with: its skin, its parent window and the provider of its name.
	 */
	public class Setup
	{
		private JFrame parentFrame;
		private NameProviderBase nameProvider;

		public void setSkinAPI(SkinAPI api)
		{
			// Setup is an inner class, so this sets the skin on the enclosing BrowseSkin.
			setSkin(api);
		}

		public void setParentFrame(JFrame parentFrame)
		{
			this.parentFrame = parentFrame;
		}

		public void setNameProvider(NameProviderBase nameProvider)
		{
			this.nameProvider = nameProvider;
		}
	}

	/**
	 * Keys come from the photo constants with the suffix "Browse"; getPrefix() gives the start of
	 * the component names looked up below.
	 */
	private static final MenuItemSkin KEYS = new MenuItemSkin(MenuItemSkin.TYPE_THREE)
	{
		protected ExtensionConstants getSkinSource()
		{
			return PhotoConstants.getInstance();
		}

		protected String getSkinSuffix()
		{
			return "Browse";
		}
	};

	private final Setup setup = new Setup();
	private final SkinOptionsPanel.ControllerHolder actionHandler = new SkinOptionsPanel.ControllerHolder();
	private QCastSelectionMenu selectionMenu;

	/**
	 * The frame of the dialog, in the album share skin file.
	 */
	public String getDialogName()
	{
		return KEYS.getBaseName();
	}

	/**
	 * Lays the folder tree in the source pane, where a folder chosen shows its photos, and joins
	 * the rotate buttons to the controller of the action handler.
	 */
	protected void bindControls()
	{
		super.bindControls();
		final FolderChooserPanel folders = new FolderChooserPanel(getSkinApi(), getSourcePanel());
		// The listener and the rotate buttons look up the menu and the controller when fired, not
		// when bound. The controller must be a PhotoActionController, or pressing a button throws
		// ClassCastException.
		folders.setSelectionChangeListener(e -> getSelectionMenu().openFolder(folders.getSelectedFolder()));
		((AbstractButton)findComponent(KEYS.getPrefix() + "RotateLeft")).addActionListener(e -> ((PhotoActionController)getItemController()).rotateLeft());
		((AbstractButton)findComponent(KEYS.getPrefix() + "RotateRight")).addActionListener(e -> ((PhotoActionController)getItemController()).rotateRight());
	}

	/**
	 * The photos to pick from are shown in this skin.
	 */
	public SkinComponent getThumbnailView()
	{
		return this;
	}

	public ItemController getItemController()
	{
		// Casts whatever the holder has, so a controller of another type throws here.
		return (ItemController)actionHandler.getController();
	}

	/**
	 * The graph of the dialog showing this skin.
	 */
	public BuildGraph getBuildGraph()
	{
		// Works only while the skin is inside a window that implements BuildGraphProvider; before
		// that the window is null and the call fails.
		return ((BuildGraphProvider)SwingUtilities.getWindowAncestor(this)).getBuildGraph();
	}

	public Setup getSetup()
	{
		return setup;
	}

	/**
	 * Builds the dialog of the class, whose constructor takes this skin; null when it cannot be
	 * built.
	 */
	public Object build(Class binding)
	{
		try
		{
			// The class needs a public constructor whose parameter type is exactly SkinContainer.
			// A missing constructor, or an exception thrown inside it, is logged and gives null.
			return binding.getConstructor(SkinContainer.class).newInstance(this);
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return null;
		}
	}

	/**
	 * The photos to pick from, made on first use.
	 */
	public synchronized QCastSelectionMenu getSelectionMenu()
	{
		// Synchronized so that two threads cannot each make a menu.
		if(null == selectionMenu)
		{
			selectionMenu = new QCastSelectionMenu(this, null)
			{
				// updateView does nothing here, so the menu never refreshes a view by itself.
				public void updateView()
				{
				}
			};
		}
		return selectionMenu;
	}

	/**
	 * Holds the controller the rotate buttons act on.
	 */
	public SkinOptionsPanel.ControllerHolder getActionHandler()
	{
		return actionHandler;
	}

	public AbstractButton getCloseButton()
	{
		// Looked up by name on every call rather than kept.
		return (AbstractButton)findComponent(KEYS.getPrefix() + "Close");
	}
}
