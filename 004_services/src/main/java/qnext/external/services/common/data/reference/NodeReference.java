package qnext.external.services.common.data.reference;

import java.lang.ref.WeakReference;

import qnext.external.services.common.data.node.TreeNode2;

/**
 * Holds a node weakly, or strongly while it is subscribed.
 */
public class NodeReference
{
	private final WeakReference weak;
	private TreeNode2 strong;

	public NodeReference(TreeNode2 node)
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
		this.strong = strong ? (TreeNode2) weak.get() : null;
	}
}
