package qnext.external.services.sphoto.core.results.photo;

import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.lib.image.PyramidData;

/**
 * What a photo info request found: an error code (0 when the photo was read), the photo's
 * properties and its tile pyramid.
 */
public class PhotoInfo
{
	/**
	 * The node type of a photo.
	 */
	public static final NodeType PHOTO_TYPE = new NodeType(21);

	/**
	 * The category of album entries.
	 */
	public static final String ALBUM_CATEGORY = "Album";

	/**
	 * StaticConnection gives null properties and pyramid with NOT_FOUND and NOT_READABLE; only OK
	 * carries both.
	 */
	public static final int OK = 0;
	public static final int NOT_FOUND = 1;
	public static final int NOT_READABLE = 2;

	/**
	 * One of OK, NOT_FOUND or NOT_READABLE; the constructor does not check it.
	 */
	private final int errorCode;
	private final PropertyMap property;
	private final PyramidData pyramidData;

	public PhotoInfo(int errorCode, PropertyMap property, PyramidData pyramidData)
	{
		this.errorCode = errorCode;
		this.property = property;
		this.pyramidData = pyramidData;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public PropertyMap getProperty()
	{
		return property;
	}

	public PyramidData getPyramidData()
	{
		return pyramidData;
	}
}
