package qnext.external.services.sphoto.core.cell.skin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;

import qnext.external.services.common.gui.skin.ItemController;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinIds;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.sphoto.client.gui.skin.NameProviderBase;
import qnext.external.services.sphoto.client.gui.skin.RowLayout;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.photomenu.ThumbnailLayoutFactory;
import qnext.services.api.SkinAPI;

/**
 * Base of the photo skins: initialize loads the layout file named by getResourcePath and
 * getLayoutFile, lays out the frame of getSkinId and lets the subclass look its components up by
 * id in loadComponents. Parameters are kept as states of the frame and performed on it by
 * refresh.
 */
public abstract class PhotoSkinBase extends SkinContainer implements SkinComponent, PhotoSkinLayout
{
	/**
	 * The LinkedHashMap keeps parameters in the order they were first set. Replacing a value keeps
	 * its place, so refresh always performs them in that order.
	 */
	private final Map parameters = new LinkedHashMap();
	private ItemController itemController;
	private NameProviderBase dispatcher;

	public abstract String getResourcePath();

	public abstract String getSkinId();

	public abstract String getLayoutFile();

	public abstract SkinIds getSkinIds();

	public String getBasePackage()
	{
		return getResourcePath();
	}

	public String getDialogName()
	{
		return getSkinId();
	}

	public String getPropertiesFile()
	{
		return getLayoutFile();
	}

	protected void bindControls()
	{
		loadComponents();
	}

	/**
	 * Looks up the components the skin uses; runs once the frame is laid out.
	 */
	protected void loadComponents()
	{
	}

	/**
	 * @return the component of the id, made by the skin on first use; null before initialize
	 */
	public Object findComponent(String id)
	{
		return findControl(id);
	}

	public SkinAPI getSkinContext()
	{
		return getSkinApi();
	}

	/**
	 * Keeps the value of a parameter of the frame.
	 * 
	 * @return true when the value changed, so the skin needs a refresh
	 */
	public boolean setParameter(String name, String value)
	{
		Object old = parameters.put(name, value);
		// The value must not be null, or equals throws. The first value for a name always gives
		// true; setting the same value again gives false.
		return false == value.equals(old);
	}

	/**
	 * Performs each parameter on the frame as "skinId.name=value" and lays the frame out again.
	 */
	public void refresh()
	{
		// Before the frame is laid out there is no content pane. The parameters are kept and
		// performed on a later refresh.
		if (null == getSkinContentPane())
		{
			return;
		}
		for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			// For example, skin id "Viewer", name "Mode" and value "List" give the state
			// "Viewer.Mode=List".
			getSkinApi().getSkin().performStateAction(getSkinContentPane(),
				getSkinId() + '.' + e.getKey() + '=' + e.getValue());
		}
		// The frame is laid out once, after all states are performed, not once per parameter.
		getSkinContentPane().resizeComponents();
	}

	/**
	 * The controller the view's items and menus act through; set by the view that shows the skin.
	 */
	public ItemController getItemController()
	{
		return itemController;
	}

	public void setItemController(ItemController itemController)
	{
		this.itemController = itemController;
	}

	/**
	 * Takes the action commands of the skin's controls; set before initialize.
	 */
	public void setDispatcher(NameProviderBase dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	/**
	 * This is null until setDispatcher is called.
	 */
	protected ApplicationCallback getCallback()
	{
		return dispatcher;
	}

	public InstanceScrollPane getScrollPane()
	{
		// getSkinIds must return a BaseSkinIds, or these casts throw ClassCastException.
		return (InstanceScrollPane)findComponent(((BaseSkinIds)getSkinIds()).scrollPaneId);
	}

	public InstanceTable getTable()
	{
		return (InstanceTable)findComponent(((BaseSkinIds)getSkinIds()).tableId);
	}

	public ImageIcon getBmpIcon() { return Skin.findImage("Photo.FileIcon.Bmp"); }
	public ImageIcon getGifIcon() { return Skin.findImage("Photo.FileIcon.Gif"); }
	public ImageIcon getJpgIcon() { return Skin.findImage("Photo.FileIcon.Jpg"); }
	public ImageIcon getPngIcon() { return Skin.findImage("Photo.FileIcon.Png"); }
	public ImageIcon getTgaIcon() { return Skin.findImage("Photo.FileIcon.Tga"); }
	public ImageIcon getTifIcon() { return Skin.findImage("Photo.FileIcon.Tif"); }
	public ImageIcon getMovieIcon() { return Skin.findImage("Photo.FileIcon.Movie"); }
	public ImageIcon getHoverIcon() { return null; }
	public ImageIcon getDisabledIcon() { return null; }

	/**
	 * Each value is read from the current skin on every call, with 0 passed as the default.
	 */
	public int getThumbnailSpacingX() { return SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.X", 0); }
	public int getThumbnailSpacingY() { return SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.Y", 0); }
	public int getPanelBorderTop() { return SkinUtil.getInt(getSkinApi().getSkin(), "Photo.Thumbnail.Panel.Border.Top", 0); }

	/**
	 * The photo skins step through their photos with their own buttons; none of these by default.
	 */
	public AbstractButton getPreviousButton() { return null; }
	public AbstractButton getNextButton() { return null; }
	public AbstractButton getDeleteButton() { return null; }
	public AbstractButton getSelectAllButton() { return null; }
	public AbstractButton getSelectNoneButton() { return null; }
	public JComboBox getComboBox() { return null; }

	/**
	 * The button opening the menu of thumbnail sizes and the details view: the skin's "Popup"
	 * button, when its frame has one.
	 */
	public AbstractButton getPopupButton()
	{
		// This is null before the content pane exists. The tag is the skin id followed by
		// ".Popup".
		return null == getSkinContentPane() ? null : (AbstractButton)getSkinContentPane().findTaggedComponent(getSkinId() + ".Popup");
	}

	/**
	 * Shows the selected photo in the zoom view, as the skin's command of that name does.
	 */
	public void showFullView()
	{
		// Nothing happens until a dispatcher has been set.
		if(null != dispatcher)
		{
			dispatcher.parseAction((InstanceQuery)null, new String[] {"ShowInZoomView"}, 1);
		}
	}

	/**
	 * Shows the selected photo in the full view: the view's double click, Enter and its "view
	 * image" item come here.
	 */
	public void reset()
	{
		showFullView();
	}

	public RowLayout createLayout()
	{
		// Every call makes a new layout on the skin as it is now.
		return new ThumbnailLayoutFactory(getSkinApi().getSkin());
	}
}
