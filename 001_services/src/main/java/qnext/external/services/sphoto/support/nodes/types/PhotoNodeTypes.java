package qnext.external.services.sphoto.support.nodes.types;

import qnext.external.services.common.data.NodeType;

/**
 * Node types of the photo service.
 */
public interface PhotoNodeTypes
{
	/**
	 * The decoded image of a photo.
	 */
	NodeType IMAGE_TYPE = new NodeType(20);
}
