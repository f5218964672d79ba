package qnext.external.services.sphoto.core.sharing;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.lib.image.PyramidData;
import qnext.external.services.lib.image.TileLayout;
import qnext.external.services.lib.image.decoder.AbstractImageLoader;
import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.support.nodes.items.ImageInfo;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.external.services.sphoto.watermark.ConfigDataClass;

/**
 * The server's own source of photo data: it reads the shared photo files and answers requests
 * for their properties, their pyramid tiles and reduced renditions, applying the owner's limits
 * (size cap and watermark).
 */
public class StaticConnection implements Destroyable
{
	private final ImageLoaderThread loader;
	private final SharerNode root;
	private final ConfigDataClass drm;
	/** Keeps the thumbnails read, under the photo's key; none when null **/
	private final Cache cache;
	private boolean destroyed;

	public StaticConnection(ImageLoaderThread loader, SharerNode root, ConfigDataClass drm, Cache cache)
	{
		this.loader = loader;
		this.root = root;
		this.drm = drm;
		this.cache = cache;
	}

	public SharerNode getRoot()
	{
		return root;
	}

	/**
	 * The properties and pyramid of the photo of the key.
	 */
	public PhotoInfo getInfo(NodeKey key)
	{
		PhotoItem photo = root.findNode(key);
		if(null == photo)
		{
			return new PhotoInfo(PhotoInfo.NOT_FOUND, null, null);
		}
		ImageInfo info = readImageInfo(photo);
		if(null == info)
		{
			return new PhotoInfo(PhotoInfo.NOT_READABLE, null, null);
		}
		return new PhotoInfo(PhotoInfo.OK, info.getProperty(), info.getPyramidData());
	}

	/**
	 * The decoded image of the photo, read once and kept in the library.
	 */
	ImageInfo readImageInfo(PhotoItem photo)
	{
		// Once read, the info is kept in the library and is returned even after destroy. A photo
		// that fails to open is not kept, so it is tried again on the next call.
		ImageInfo info = root.findImageInfo(photo);
		if(null != info)
		{
			return info;
		}
		AbstractImageLoader image = open(photo);
		if(null == image)
		{
			return null;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// A picture without a positive width and height counts as not readable.
		if(0 >= width || 0 >= height)
		{
			return null;
		}
		File file = new File(photo.getPath());
		PropertyMap props = new PropertyMap();
		props.put("Name", photo.getName());
		props.put("Width [Pixels]", width);
		props.put("Height [Pixels]", height);
		props.put("Size [Bytes]", file.length());
		props.put("DateModified", file.lastModified());
		props.put("BitDepth", image.getFrameCount());
		props.put("Encoding", image.getFormat());
		props.put(PhotoImage.ROTATION, photo.getInt(PhotoImage.ROTATION, 0));
		// The resolution limits are written only when the owner's cap shrinks the photo.
		Dimension allowed = allowedSize(width, height);
		if(allowed.width != width || allowed.height != height)
		{
			props.put("MaxAllowedHorizontalResolution", allowed.width);
			props.put("MaxAllowedVerticalResolution", allowed.height);
		}
		// The pyramid is built for the allowed size, so its tiles never exceed the cap.
		TileLayout layout = TileLayout.forSize(allowed.width, allowed.height);
		info = new ImageInfo(photo, props, new PyramidData(TileLayout.PYRAMID, layout.getLayerCount()));
		root.addImageInfo(info);
		return info;
	}

	/**
	 * The image's size, or the size it is shrunk to so that it fits the owner's size limit.
	 */
	Dimension allowedSize(int width, int height)
	{
		if(null == drm || false == drm.isEnabled())
		{
			return new Dimension(width, height);
		}
		Dimension max = drm.getSize();
		if(width <= max.width && height <= max.height)
		{
			return new Dimension(width, height);
		}
		// The smaller ratio keeps the aspect: 4000x3000 under a 1600x1600 cap gives min(0.4,
		// 0.533) = 0.4, so 1600x1200. Each side is kept at least 1 pixel.
		double scale = Math.min((double)max.width / width, (double)max.height / height);
		return new Dimension(Math.max(1, (int)Math.round(width * scale)), Math.max(1, (int)Math.round(height * scale)));
	}

	/**
	 * One tile of the photo's pyramid as JPEG, with the watermark when one is set; null when the
	 * photo or the tile does not exist.
	 */
	public EncodedImage getTile(NodeKey key, Picture tile)
	{
		PhotoItem photo = root.findNode(key);
		ImageInfo info = null == photo ? null : readImageInfo(photo);
		// Levels outside the pyramid give null.
		if(null == info || tile.getLevel() < 0 || tile.getLevel() >= info.getPyramidData().getLayerCount())
		{
			return null;
		}
		// the thumbnail of a photo shown without limits is read once and kept while its file stays
		Thumbnail kept = (null == cache || (null != drm && drm.isEnabled()) || false == Picture.thumbnail().equals(tile))
			? null : new Thumbnail(key, new File(photo.getPath()).lastModified());
		// A kept thumbnail is used only when the modification time stored with it equals the
		// file's current one.
		if(null != kept && cache.get(kept) && kept.modified == kept.read)
		{
			return kept.image;
		}
		AbstractImageLoader image = open(photo);
		if(null == image)
		{
			return null;
		}
		ImageRegion region = info.getPyramidData().getParams().toTileInfo(tile);
		double aspect = (double)image.getWidth() / image.getHeight();
		// A tile whose origin lies outside the picture's bounds for its aspect gives null.
		if(region.getBounds().x >= ImageMath.boundsForAspect(aspect).width
				|| region.getBounds().y >= ImageMath.boundsForAspect(aspect).height)
		{
			return null;
		}
		EncodedImage[] result = image.extractRoi(new ImageRegion[] {region}, null, null == drm ? null : drm.createRenderer());
		// Only a tile with bytes is kept, since writeTo writes them.
		if(null != kept && null != result && 0 != result.length && null != result[0].getBytes())
		{
			kept.image = result[0];
			cache.put(kept);
		}
		return null == result || 0 == result.length ? null : result[0];
	}

	/**
	 * The whole photo scaled down to fit the size (never enlarged), with the watermark when one
	 * is set; null when the photo cannot be read.
	 */
	public BufferedImage getReduced(NodeKey key, Dimension size)
	{
		PhotoItem photo = root.findNode(key);
		AbstractImageLoader image = null == photo ? null : open(photo);
		if(null == image)
		{
			return null;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		Dimension allowed = allowedSize(width, height);
		// The longer side is the smaller of the allowed size and the fit into the given size, so
		// the owner's cap holds here too.
		ImageRegion region = new ImageRegion(ImageMath.boundsForAspect((double)width / height),
			Math.min(Math.max(allowed.width, allowed.height), ImageMath.fitSize(width, height, size.width, size.height)));
		try
		{
			Image result = image.loadImage(region, null == drm ? null : drm.createRenderer());
			// Any exception, a failed cast included, is logged and gives null.
			return (BufferedImage)result;
		}
		catch(Exception e)
		{
			ErrorLog.log(e, ErrorLog.ErrorLevel.WARNING);
			return null;
		}
	}

	private AbstractImageLoader open(PhotoItem photo)
	{
		// After destroy no photo is opened, so tiles and reduced images come back null.
		if(destroyed)
		{
			return null;
		}
		try
		{
			return loader.getImageCache().load(photo.getPath());
		}
		catch(Exception e)
		{
			ErrorLog.log("Cannot read photo " + photo.getPath(), ErrorLog.ErrorLevel.WARNING, false);
			return null;
		}
	}

	public void destroy()
	{
		// The flag is set first; from then on open returns null.
		destroyed = true;
		loader.getImageCache().releaseAll();
	}

	/**
	 * A photo's thumbnail as the cache keeps it: the time its file was changed and the JPEG bytes.
	 */
	private static class Thumbnail implements Cacheable
	{
		private final NodeKey key;
		private final long modified;
		private long read;
		private EncodedImage image;

		Thumbnail(NodeKey key, long modified)
		{
			this.key = key;
			this.modified = modified;
		}

		public CacheKey getCacheKey()
		{
			return key;
		}

		/**
		 * The layout is the file's modification time, then the byte count, then the bytes.
		 * readFrom must read them in the same order.
		 */
		public void writeTo(DataOutputStream out) throws IOException
		{
			out.writeLong(modified);
			out.writeInt(image.getBytes().length);
			out.write(image.getBytes());
		}

		public void readFrom(DataReader in) throws IOException
		{
			// The stored modification time goes to read and is compared with modified before the
			// thumbnail is used.
			read = in.readLong();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			image = new EncodedImage();
			image.setData(data);
		}
	}
}
