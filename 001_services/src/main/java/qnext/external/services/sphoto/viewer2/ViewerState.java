package qnext.external.services.sphoto.viewer2;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.pan.view.TiledPhotoPanel;

/**
 * What the viewer shows: the photos of its info table, the one on display and its zoom panel.
 */
public class ViewerState implements Destroyable
{
	/**
	 * Entries are ViewerItems or the NodeIdentity of their photos.
	 */
	private List photos = new ArrayList();
	private ViewerItem displayedItem;
	private TiledPhotoPanel photoPanel;
	private Object image;
	private boolean modified;
	private PhotoView photoView;
	private JComponent imagePanel;

	/**
	 * The view whose selected photo is shown, and the panel it is shown in.
	 */
	public void setView(PhotoView photoView, JComponent imagePanel)
	{
		this.photoView = photoView;
		this.imagePanel = imagePanel;
	}

	/**
	 * The zoom panel of the photo on display, or null while there is none.
	 */
	public TiledPhotoPanel getPhotoPanel()
	{
		return photoPanel;
	}

	public ViewerItem getDisplayedItem()
	{
		return displayedItem;
	}

	/**
	 * Displays the photo of the info table with this identity; none when no photo has it.
	 */
	public void setDisplayedItem(NodeIdentity identity)
	{
		// Cleared when no item has the identity; the image panel is then left as it is.
		displayedItem = itemOf(identity);
		if(null != displayedItem && null != imagePanel)
		{
			show(displayedItem);
		}
	}

	/**
	 * The item of an entry of the info table: the entry itself or the view's item with its
	 * identity; null when there is none.
	 */
	private ViewerItem itemOf(Object entry)
	{
		if(entry instanceof ViewerItem)
		{
			return (ViewerItem)entry;
		}
		// The view's list is used once a view is set; the info-table list only before that.
		List items = (null == photoView) ? photos : photoView.getPhotos();
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i) instanceof ViewerItem && isOf((ViewerItem)items.get(i), entry))
			{
				return (ViewerItem)items.get(i);
			}
		}
		return null;
	}

	/**
	 * Whether the entry of the info table is the item or the identity of its photo.
	 */
	private static boolean isOf(ViewerItem item, Object entry)
	{
		// An identity matches when its duid equals the photo's key.
		return entry == item || (entry instanceof NodeIdentity && item.getPhotoItem().getKey().equals(((NodeIdentity)entry).getDuid()));
	}

	public boolean hasPhoto()
	{
		return null != displayedItem;
	}

	/**
	 * Takes the photos the info table lists (ViewerItem or their identities).
	 */
	public void showPhotoInfo(List photoList)
	{
		// Null becomes an empty list, so moveBy never meets null.
		photos = (null == photoList) ? new ArrayList() : photoList;
	}

	/**
	 * Shows the first selected photo of the view, fitted in the image panel.
	 */
	public void showImage(Object image)
	{
		this.image = image;
		modified = false;
		List selected = (null == photoView) ? null : photoView.getSelectedPhotos();
		// With no usable selection, the image is kept but the display stays as it was.
		if(null == selected || selected.isEmpty() || false == selected.get(0) instanceof ViewerItem)
		{
			return;
		}
		displayedItem = (ViewerItem)selected.get(0);
		show(displayedItem);
	}

	/**
	 * Puts the item's zoom panel, joined to the item, in the image panel.
	 */
	private void show(ViewerItem item)
	{
		TiledPhotoPanel next = item.createPhotoPanel();
		// The panel already shown is neither joined nor added again.
		if(next == photoPanel)
		{
			return;
		}
		try
		{
			// shown before, the panel is joined once again
			item.getDynamicFilter().detach(next);
			item.getDynamicFilter().link(next, "getInUpdateView", "setOutSelectView");
			item.getDynamicFilter().attach(next);
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return;
		}
		// Set only after joining succeeds; on failure the old panel stays shown.
		photoPanel = next;
		imagePanel.removeAll();
		imagePanel.setLayout(new BorderLayout());
		imagePanel.add(next.getPanel());
		imagePanel.revalidate();
		next.prepareInteraction();
	}

	/**
	 * Whether the photo on display was turned since it was shown.
	 */
	public boolean isModified()
	{
		return modified;
	}

	public Object getImage()
	{
		return image;
	}

	public void showNextPhoto()
	{
		moveBy(1);
	}

	public void showPreviousPhoto()
	{
		moveBy(-1);
	}

	private void moveBy(int step)
	{
		int index = -1;
		// The last matching entry wins. With no photo displayed the index stays -1, so a step of 1
		// shows the first photo and -1 shows nothing.
		for(int i = 0; i < photos.size() && null != displayedItem; i++)
		{
			if(isOf(displayedItem, photos.get(i)))
			{
				index = i;
			}
		}
		index += step;
		// At either end nothing moves; the list does not wrap.
		if(0 <= index && index < photos.size() && null != itemOf(photos.get(index)))
		{
			displayedItem = itemOf(photos.get(index));
			if(null != photoView)
			{
				// the selection follows the photo on display, so what it turns is the one shown
				photoView.getCurrentView().setFocusable(false);
				photoView.getCurrentView().setIndexSelected(photoView.getPhotos().indexOf(displayedItem), true);
				photoView.getCurrentView().selectItem(displayedItem);
			}
			if(null != imagePanel)
			{
				show(displayedItem);
			}
		}
	}

	/**
	 * The photo on display was turned (its item carries the rotation): it is shown in a new zoom
	 * panel, laid out turned.
	 */
	public void rotate(int degrees)
	{
		modified = true;
		// With no zoom panel shown, only the modified flag changes.
		if(null != photoPanel && null != displayedItem && null != imagePanel)
		{
			displayedItem.dropPhotoPanel();
			// Cleared so it never points at the destroyed panel, even when show fails.
			photoPanel = null;
			show(displayedItem);
		}
	}

	public void destroy()
	{
		// The view and image panel stay set, so the state can show photos again without setView.
		photos = new ArrayList();
		displayedItem = null;
		photoPanel = null;
		image = null;
	}
}
