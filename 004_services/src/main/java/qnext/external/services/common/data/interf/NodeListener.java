package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.NodeId;

/**
 * Told when a node has been attached to a node set for a request.
 */
public interface NodeListener {

	/**
	 * Receives only the node's id, not the node itself.
	 */
	public void nodeAttached(NodeId node);
}
