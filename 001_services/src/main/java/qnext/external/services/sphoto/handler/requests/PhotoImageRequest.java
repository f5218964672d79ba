package qnext.external.services.sphoto.handler.requests;

import java.util.ArrayList;
import java.util.Collection;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.queue.RequestQueue;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.sphoto.core.results.photo.PhotoResult;
import qnext.external.services.sphoto.core.sharing.StaticConnection;

/**
 * Asks for an image of a photo: the first of the regions given (a pyramid tile), else the
 * thumbnail. The result is a PhotoResult, or an Integer error code when there is no such image.
 */
public class PhotoImageRequest extends NodeRequest
{
	public static final Integer NO_IMAGE = Integer.valueOf(11);

	private Collection regions = new ArrayList();

	public PhotoImageRequest(RequestQueue queue, SendNodeSet send)
	{
		super(queue, send);
	}

	/**
	 * @param regions the tiles (Picture) wanted
	 */
	public void setRegions(Collection regions)
	{
		// Copies the collection, so later changes by the caller do not reach the request; a null
		// argument throws NullPointerException.
		this.regions = new ArrayList(regions);
	}

	@Override
	protected Object resolve(StaticConnection connection, NodeKey key)
	{
		// Only the first region is fetched and any others are ignored; an empty set asks for the
		// thumbnail instead.
		Picture tile = regions.isEmpty() ? Picture.thumbnail() : (Picture)regions.iterator().next();
		EncodedImage image = connection.getTile(key, tile);
		// A missing image, missing bytes and zero bytes all give the same NO_IMAGE code, the same
		// as a failed request.
		if(null == image || null == image.getBytes() || 0 == image.getBytes().length)
		{
			return NO_IMAGE;
		}
		return new PhotoResult(image);
	}

	@Override
	protected Object failure()
	{
		return NO_IMAGE;
	}
}
