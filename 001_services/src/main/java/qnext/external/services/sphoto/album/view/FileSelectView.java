package qnext.external.services.sphoto.album.view;

import java.awt.geom.Rectangle2D;
import java.io.File;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.holder.ObjectHolder;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.decoder.AbstractImageLoader;
import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.ui.view.SelectView;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;

/**
 * Output of a view showing a photo file on this computer: the file's size is put in the photo's
 * properties when the view starts on it, and the regions the view selects are read from the file
 * in the background and handed to the view's input.
 */
public class FileSelectView implements SelectView
{
	/** One background reader, with its cache of open files, for all such views **/
	private static final ImageLoaderThread loader = new ImageLoaderThread();

	private final PhotoPanel view;
	private final File file;
	private final PhotoItem photo;

	public FileSelectView(PhotoPanel view, File file, PhotoItem photo)
	{
		this.view = view;
		this.file = file;
		this.photo = photo;
	}

	/**
	 * Reads the picture's width and height from the file into the photo's properties, with its
	 * rotation (none when it has none yet).
	 */
	public void reset(NodeKey key)
	{
		// Opened through the shared cache; a file that cannot be opened leaves the properties as
		// they were.
		AbstractImageLoader image = open();
		if(null == image)
		{
			return;
		}
		photo.put("Width [Pixels]", image.getWidth());
		photo.put("Height [Pixels]", image.getHeight());
		photo.put("Size [Bytes]", file.length());
		// The rotation is written back so the property exists, with 0 when the photo had none.
		photo.put(PhotoImage.ROTATION, photo.getInt(PhotoImage.ROTATION, 0));
	}

	/**
	 * The view asks for whole pictures, turned as the photo is; the file is read unturned, so a
	 * picture turned a quarter has its width and height swapped.
	 */
	public void select(ObjectHolder selection)
	{
		final ImageRegion[] regions = (ImageRegion[])selection.getValue();
		final ImageRegion[] unturned = new ImageRegion[regions.length];
		for(int i = 0; i < regions.length; i++)
		{
			Rectangle2D.Double b = regions[i].getBounds();
			// Only 90 and 270 swap sides (270 % 180 is 90, 180 % 180 is 0): a 200x100 region at
			// (10, 20) becomes 100x200 at (20, 10).
			unturned[i] = (90 == photo.getInt(PhotoImage.ROTATION, 0) % 180)
				? new ImageRegion(new Rectangle2D.Double(b.y, b.x, b.height, b.width), regions[i].getResolution()) : regions[i];
		}
		// Queued on the one shared reader, behind the requests of every other such view.
		loader.execute(new Runnable()
		{
			public void run()
			{
				AbstractImageLoader image = open();
				EncodedImage[] encoded = (null == image) ? null : image.extractRoi(unturned, null, null);
				// A view that is no longer active gets nothing, so a destroyed cell is never
				// updated.
				if(null == encoded || false == view.isActive())
				{
					return;
				}
				DecodedImage[] decoded = new DecodedImage[encoded.length];
				for(int i = 0; i < encoded.length; i++)
				{
					// Paired with the requested, turned region, not the unturned one read from the
					// file.
					decoded[i] = new DecodedImage(null, regions[i], encoded[i]);
				}
				view.getInUpdateView().onUpdate(new ObjectHolder(decoded));
			}
		});
	}

	/**
	 * Views of files select regions only.
	 */
	public void setSelection(Object selection)
	{
	}

	private AbstractImageLoader open()
	{
		try
		{
			return loader.getImageCache().load(file.getPath());
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return null;
		}
	}
}
