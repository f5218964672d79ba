package qnext.external.services.sphoto.albumshare;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * One album in the album tree (the root holds none): its name, its number of photos and its cover,
 * the chosen cover photo (or else the first photo) made small in the background.
 */
public class AlbumTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Stays null until a load finishes; it is written from the loader thread.
	 */
	private ImageIcon coverIcon;
	private boolean coverLoaded;

	public AlbumTreeNode(AlbumItem album)
	{
		super(album);
	}

	public AlbumItem getAlbum()
	{
		return (AlbumItem)getUserObject();
	}

	public String getName()
	{
		return (null == getAlbum()) ? "" : getAlbum().getName();
	}

	/**
	 * The album's name, which the tree's editor starts from.
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	public int getImageCount()
	{
		return (null == getAlbum()) ? 0 : getAlbum().getPhotos().size();
	}

	/**
	 * The cover made from the album's photo, or null while there is none.
	 */
	public ImageIcon getCoverIcon()
	{
		return coverIcon;
	}

	public boolean isCoverLoaded()
	{
		return coverLoaded;
	}

	public void setCoverLoaded(boolean coverLoaded)
	{
		this.coverLoaded = coverLoaded;
	}

	/**
	 * Makes the cover of the given size: an album without photos gets the skin's template cover;
	 * otherwise the photo is read in the background and the tree is told when the cover is there.
	 */
	public void loadCover(final int size, final DefaultTreeModel model, PhotoListView owner)
	{
		// Set before the photo is read, so callers checking isCoverLoaded do not start a second
		// load while this one runs; it stays true when the read fails or the file is no image.
		coverLoaded = true;
		final PhotoItem photo = findCoverPhoto();
		if(null == photo)
		{
			coverIcon = owner.getTemplateAlbumCover();
			return;
		}
		Thread loader = new Thread("Album cover")
		{
			@Override
			public void run()
			{
				try
				{
					BufferedImage image = ImageIO.read(new File(photo.getPath()));
					// ImageIO.read gives null when no installed reader decodes the file; the cover
					// then stays as it was and the tree is not told.
					if(null == image)
					{
						return;
					}
					coverIcon = new ImageIcon(scale(image, size));
					// The icon is set on the loader thread, but the model must be told on the
					// event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							model.nodeChanged(AlbumTreeNode.this);
						}
					});
				}
				catch(Exception e)
				{
					ErrorLog.log(e);
				}
			}
		};
		// A daemon thread, so an unfinished read never keeps the program from exiting.
		loader.setDaemon(true);
		loader.start();
	}

	private PhotoItem findCoverPhoto()
	{
		AlbumItem album = getAlbum();
		if(null == album || album.getPhotos().isEmpty())
		{
			return null;
		}
		for(Iterator it = album.getPhotos().iterator(); it.hasNext();)
		{
			PhotoItem photo = (PhotoItem)it.next();
			// When no photo's id matches the cover, the first photo is the cover.
			if(photo.getPhotoId().equals(album.getCoverPhoto()))
			{
				return photo;
			}
		}
		return (PhotoItem)album.getPhotos().get(0);
	}

	/**
	 * The image made to fit a square of the size, keeping its shape.
	 */
	private static BufferedImage scale(BufferedImage image, int size)
	{
		// For an 800 x 600 photo and size 64 the factor is 0.08, giving 64 x 48; the longer side
		// always becomes the size.
		double factor = size / (double)Math.max(image.getWidth(), image.getHeight());
		// At least one pixel: a 1000 x 2 image at size 64 rounds to a height of 0 and becomes 64 x
		// 1.
		int w = Math.max(1, (int)Math.round(image.getWidth() * factor));
		int h = Math.max(1, (int)Math.round(image.getHeight() * factor));
		// No alpha: the new image starts black, so transparent parts of the photo show black.
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return scaled;
	}
}
