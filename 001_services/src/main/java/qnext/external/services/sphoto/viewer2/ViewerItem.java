package qnext.external.services.sphoto.viewer2;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.filter.dynamic.DynamicFilter;
import qnext.external.services.lib.graph.build.GraphItem;
import qnext.external.services.lib.holder.ObjectHolder;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.cell.PhotoCell;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.pan.view.TiledPhotoPanel;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.ui.view.SelectView;
import qnext.external.services.sphoto.ui.view.UpdateView;
import qnext.external.services.sphoto.viewer.PageModel;

/**
 * One photo as the viewer shows it: the photo, its preview panel and its thumbnail cell. The
 * views of the item select regions of the photo through its dynamic filter; the item has them
 * loaded by the loader of its graph and hands the decoded pictures back.
 */
public class ViewerItem extends GraphItem implements PageModel, Destroyable
{
	/**
	 * Loads the pictures of the photos a viewer shows.
	 */
	public interface Loader
	{
		/**
		 * Loads the region of the item's photo; the picture goes to the item's deliver.
		 */
		void load(ViewerItem item, ImageRegion region);

		/**
		 * A view starts on the item's photo: what the view reads of the photo is made ready.
		 */
		void reset(ViewerItem item);
	}

	/**
	 * Fixed when the item is made; it is the viewer's mode at that time.
	 */
	private final int mode;
	private PhotoItem source;
	private PreviewImagePanel view;
	private TiledPhotoPanel photoPanel;
	private PhotoCell cell;
	private UpdateView outUpdate;

	/* what the views of the item select */
	private final SelectView inSelect = new SelectView()
	{
		public void reset(NodeKey key)
		{
			// With no loader in the graph, or once the item is destroyed and its source is null,
			// nothing happens.
			Loader loader = (null == getBuildGraph()) ? null : (Loader)getBuildGraph().getRegistry().lookup(Loader.class);
			if(null != loader && null != source)
			{
				loader.reset(ViewerItem.this);
			}
		}

		public void select(ObjectHolder selection)
		{
			// Only the last region is loaded; an empty array throws.
			ImageRegion[] regions = (ImageRegion[])selection.getValue();
			Loader loader = (null == getBuildGraph()) ? null : (Loader)getBuildGraph().getRegistry().lookup(Loader.class);
			if(null != loader && null != source)
			{
				loader.load(ViewerItem.this, regions[regions.length - 1]);
			}
		}

		public void setSelection(Object selection)
		{
		}
	};

	public ViewerItem(int mode, PhotoItem source)
	{
		this.mode = mode;
		this.source = source;
		// This goes through the override below, which sets the filter because none is set yet.
		setDynamicFilter(new DynamicFilter());
	}

	/**
	 * The item joins its own views only, so it keeps the filter it was made with: a filter shared
	 * by several items would hand one item's pictures to the views of all.
	 */
	public void setDynamicFilter(DynamicFilter filter)
	{
		if(null == getDynamicFilter())
		{
			super.setDynamicFilter(filter);
		}
	}

	public SelectView getInUpdateProperty()
	{
		return inSelect;
	}

	public void setOutSelectProperty(UpdateView outUpdate)
	{
		this.outUpdate = outUpdate;
	}

	/**
	 * Hands a loaded picture of the photo to the item's views.
	 */
	public void deliver(DecodedImage image)
	{
		if(null != outUpdate)
		{
			// With no views joined, the picture is dropped.
			outUpdate.onUpdate(new ObjectHolder(new DecodedImage[] {image}));
		}
	}

	/**
	 * Makes the item's thumbnail cell in the pane and joins it to the item.
	 */
	public PhotoCell createCell(PhotoSkinLayout skin, ThumbnailPane pane)
	{
		cell = new ImageView(skin, source, pane);
		try
		{
			// A failure here is logged, and the cell is still returned, possibly not joined to the
			// item.
			getDynamicFilter().link(cell, "getInUpdateView", "setOutSelectView");
			getDynamicFilter().attach(cell);
			getDynamicFilter().link(this, "getInUpdateProperty", "setOutSelectProperty");
			getDynamicFilter().attach(this);
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
		}
		return cell;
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
		// Synchronized, so two threads cannot make two panels for one item.
		if(null == view)
		{
			// drawn in the skin of the viewer whose graph holds the item
			PhotoSkinLayout skin = (null == getBuildGraph()) ? null : (PhotoSkinLayout)getBuildGraph().getRegistry().lookup(PhotoSkinLayout.class);
			// The skin is null when the item has no graph or the graph holds no layout.
			view = new PreviewImagePanel(skin, source);
		}
		return view;
	}

	/**
	 * The zoom panel of the photo, made on first use; while it exists the photo is loaded as
	 * pyramid tiles too.
	 */
	public synchronized TiledPhotoPanel createPhotoPanel()
	{
		if(null == photoPanel)
		{
			PhotoSkinLayout skin = (null == getBuildGraph()) ? null : (PhotoSkinLayout)getBuildGraph().getRegistry().lookup(PhotoSkinLayout.class);
			photoPanel = new TiledPhotoPanel(skin, source);
		}
		return photoPanel;
	}

	/**
	 * Drops the zoom panel of the photo, which reads the photo's layout once: the next one reads
	 * it anew.
	 */
	public synchronized void dropPhotoPanel()
	{
		if(null != photoPanel)
		{
			// Detached before it is destroyed, so the filter hands it no more pictures.
			getDynamicFilter().detach(photoPanel);
			photoPanel.destroy();
		}
		photoPanel = null;
	}

	/**
	 * The zoom panel of the photo, or null while it has none.
	 */
	public TiledPhotoPanel getPhotoPanel()
	{
		return photoPanel;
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
		if(null != photoPanel)
		{
			photoPanel.destroy();
		}
		view = null;
		photoPanel = null;
		cell = null;
		// After this the inSelect handlers ignore selections; getIdentity and rotate throw.
		source = null;
	}
}
