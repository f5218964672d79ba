package qnext.external.services.common.data.reference;

import java.lang.ref.WeakReference;

import qnext.external.services.common.data.node.DataTreeNode;

/**
 * Holds a node weakly, or strongly while it is subscribed.
 */
public class NodeReference
{
	private final WeakReference weak;
	/**
	 * This field exists only to keep the node reachable while the reference is strong.
	 */
	private DataTreeNode strong;

	public NodeReference(DataTreeNode node)
	{
		weak = new WeakReference(node);
	}

	/**
	 * @return the node, or null once it is collected
	 */
	public Object get()
	{
		return weak.get();
	}

	/**
	 * @param strong true to keep the node from being collected
	 */
	public synchronized void setStrong(boolean strong)
	{
		// The node is taken from the weak reference, so once the node has been collected,
		// setStrong(true) holds null.
		this.strong = strong ? (DataTreeNode) weak.get() : null;
	}
}
