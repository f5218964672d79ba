package qnext.external.services.common.data.dispatch;

import qnext.external.services.common.data.event.Handler;
import qnext.external.services.common.data.node.NodeId;

/**
 * One of the handlers that a node dispatches to: the child node, by its id, that stands for it.
 */
public class DispatchHandler implements Handler
{
	private final NodeId nodeId;

	/**
	 * @param source the object that dispatches, or null for the node itself
	 * @param nodeId the id of the child node of this handler
	 * @param index position of this handler among the node's handlers
	 * @param count number of handlers of the node
	 */
	public DispatchHandler(Object source, NodeId nodeId, int index, int count)
	{
		this.nodeId = nodeId;
	}

	public NodeId getNodeId()
	{
		return nodeId;
	}
}
