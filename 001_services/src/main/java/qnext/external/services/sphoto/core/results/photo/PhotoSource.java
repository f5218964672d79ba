package qnext.external.services.sphoto.core.results.photo;

import qnext.external.services.common.data.NodeKey;

/**
 * The node an image was made from.
 */
public class PhotoSource
{
	/**
	 * The key of the node, fixed at construction.
	 */
	private final NodeKey duid;

	public PhotoSource(NodeKey duid)
	{
		this.duid = duid;
	}

	public NodeKey getDuid()
	{
		return duid;
	}
}
