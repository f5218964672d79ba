package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.NodeId;

/**
 * Takes the ids of the nodes to be asked of the other side.
 */
public interface NodeSubscriber {
	/**
	 * Receives one node id per call, not the node itself.
	 */
	public void onNode(NodeId node);
}
