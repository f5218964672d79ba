package qnext.external.services.sphoto.handler.requests;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.queue.RequestQueue;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.sharing.StaticConnection;

/**
 * Asks for the properties and pyramid of a photo; the result is a PhotoInfo.
 */
public class PhotoInfoRequest extends NodeRequest
{
	public PhotoInfoRequest(RequestQueue queue, SendNodeSet send)
	{
		super(queue, send);
	}

	@Override
	protected Object resolve(StaticConnection connection, NodeKey key)
	{
		// Whatever getInfo returns is passed on unchanged, null included.
		return connection.getInfo(key);
	}

	@Override
	protected Object failure()
	{
		// A failed request still yields a PhotoInfo, marked NOT_FOUND with both other fields null,
		// so callers always get the same type.
		return new PhotoInfo(PhotoInfo.NOT_FOUND, null, null);
	}
}
