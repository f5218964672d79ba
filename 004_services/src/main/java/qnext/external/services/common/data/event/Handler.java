package qnext.external.services.common.data.event;

import qnext.external.services.common.data.node.NodeId;

/**
 * A node that handles the events of the node holding it; the holder keeps it by its node id.
 */
public interface Handler
{
	/**
	 * DispatchNode returns the id of the child it describes.
	 */
	public NodeId getNodeId();
}
