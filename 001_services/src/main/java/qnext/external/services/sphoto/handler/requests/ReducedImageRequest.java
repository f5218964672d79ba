package qnext.external.services.sphoto.handler.requests;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.queue.RequestQueue;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.sphoto.core.results.PhotoImageResult;
import qnext.external.services.sphoto.core.sharing.StaticConnection;

/**
 * Asks for the whole photo scaled down to fit a size; the result is a PhotoImageResult, whose
 * data is null when the photo cannot be read.
 */
public class ReducedImageRequest extends NodeRequest
{
	/**
	 * Until setSize is called the bound is Integer.MAX_VALUE both ways, so the size sets no limit.
	 */
	private Dimension size = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

	public ReducedImageRequest(RequestQueue queue, SendNodeSet send)
	{
		super(queue, send);
	}

	public void setSize(Dimension size)
	{
		// Kept as given, not copied; a null size is passed on to getReduced as it is.
		this.size = size;
	}

	@Override
	protected Object resolve(StaticConnection connection, NodeKey key)
	{
		BufferedImage image = connection.getReduced(key, size);
		if(null == image)
		{
			// Gives the same result as a failed request: a PhotoImageResult with null data.
			return failure();
		}
		EncodedImage data = new EncodedImage();
		data.setImage(image);
		return new PhotoImageResult(data);
	}

	@Override
	protected Object failure()
	{
		return new PhotoImageResult(null);
	}
}
