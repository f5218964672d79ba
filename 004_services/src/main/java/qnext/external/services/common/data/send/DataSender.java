package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.DataTreeNode;

/**
 * Sends the nodes of a service: takes the updates its listeners ask for.
 */
public interface DataSender
{
	/**
	 * Takes one update. What it produces is sent on only by flush.
	 */
	public void deliver(Subscription update);

	/**
	 * Sends on what the updates delivered so far have produced.
	 */
	public void flush();

	/**
	 * Creates the node of the id in the set, under the parent.
	 */
	public DataTreeNode createNodeAs(NodeId nodeId, Duid parent, NodeSide side);

	/**
	 * Lets the node of the duid go; complete also drops what was subscribed to it.
	 */
	public void releaseNode(Duid duid, boolean complete);
}
