package qnext.external.services.common.data.dispatch;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.event.Handler;
import qnext.external.services.common.data.node.NodeId;

/**
 * One child that a node dispatches: the id of the child node and its place among the node's
 * children.
 */
public class DispatchNode implements Handler
{
	/**
	 * Null when the child node is not a PropertyHolder.
	 */
	private final PropertyBag attributes;
	private final NodeId nodeId;
	private final int offset;
	private final int childCount;

	/**
	 * @param attributes the child's attributes, or null when it has none
	 * @param nodeId the id of the child node
	 * @param offset position of the child among the node's children
	 * @param childCount number of children of the node
	 */
	public DispatchNode(PropertyBag attributes, NodeId nodeId, int offset, int childCount)
	{
		this.attributes = attributes;
		this.nodeId = nodeId;
		// PrimaryRepresenter uses offset -1 for the entry describing the listed node itself. In
		// that entry, childCount is the number of entries that follow.
		this.offset = offset;
		this.childCount = childCount;
	}

	public NodeId getNodeId()
	{
		return nodeId;
	}

	public PropertyBag getProperties()
	{
		return attributes;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getChildCount()
	{
		return childCount;
	}
}
