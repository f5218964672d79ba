package qnext.external.services.sphoto.viewer2;

import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.graph.build.GraphItem;
import qnext.external.services.sphoto.cell.PhotoCell;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.viewer.PageModel;

/**
 * One photo as the viewer shows it: the photo, its preview panel and its thumbnail cell.
 */
public class ViewerItem extends GraphItem implements PageModel, Destroyable
{
	private final int mode;
	private PhotoItem source;
	private PreviewImagePanel view;
	private PhotoCell cell;

	public ViewerItem(int mode, PhotoItem source)
	{
		this.mode = mode;
		this.source = source;
	}

	public int getMode()
	{
		return mode;
	}

	public PhotoItem getSource()
	{
		return source;
	}

	public PhotoItem getPhotoItem()
	{
		return source;
	}

	public PhotoImage getPhotoImage()
	{
		return source;
	}

	public NodeIdentity getIdentity()
	{
		return source.getDetails();
	}

	public void rotate(int degrees)
	{
		source.rotate(degrees);
	}

	public boolean hasDynamicFilter()
	{
		return null != getDynamicFilter();
	}

	/**
	 * The preview panel of the photo, made on first use.
	 */
	public synchronized Object getView()
	{
		if(null == view)
		{
			view = new PreviewImagePanel(null, source);
		}
		return view;
	}

	public void initialize()
	{
		getView();
	}

	/**
	 * The photo's cell in the thumbnail pane, or null while it has none.
	 */
	public Object getCell()
	{
		return cell;
	}

	public Object getImageView()
	{
		return cell;
	}

	public void destroy()
	{
		if(null != view)
		{
			view.destroy();
		}
		view = null;
		cell = null;
		source = null;
	}
}
