package qnext.external.services.sphoto.support.nodes.items;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.lib.image.PyramidData;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * The decoded image of a photo file: its properties and its tile pyramid. Its key is the photo's
 * key with the lowest bit flipped.
 */
public class ImageInfo
{
	private final NodeKey key;
	private final PhotoItem photo;
	private final PropertyMap properties;
	private final PyramidData pyramid;

	public ImageInfo(PhotoItem photo, PropertyMap properties, PyramidData pyramid)
	{
		// Computed once; the photo's key comes from its final path, so it cannot drift.
		this.key = keyOf(photo);
		this.photo = photo;
		this.properties = properties;
		this.pyramid = pyramid;
	}

	public static NodeKey keyOf(PhotoItem photo)
	{
		// Flipping bit 0 pairs each photo key with one image key, and flipping again gives the
		// photo key back: 100000000000000000 becomes 100000000000000001. The result stays 18
		// digits.
		return new NodeKey(photo.getKey().longValue() ^ 1L);
	}

	public NodeKey getKey()
	{
		return key;
	}

	public PhotoItem getPhoto()
	{
		return photo;
	}

	public PropertyMap getProperty()
	{
		return properties;
	}

	public PyramidData getPyramidData()
	{
		return pyramid;
	}
}
