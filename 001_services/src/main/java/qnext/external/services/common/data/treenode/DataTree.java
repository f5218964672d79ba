package qnext.external.services.common.data.treenode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.node.DuidParentNodeRelation;
import qnext.external.services.common.data.node.NodeSet;

/**
 * A tree of data nodes, with the cache its nodes are kept in: the nodes by key, which node is the
 * parent of which, and the listeners told when a node is ready or changed.
 */
public class DataTree extends NodeSet
{
	/**
	 * Tells which nodes are the parents of a node; a lookup of the service tells node types and
	 * names.
	 */
	public static class NodeRelation extends DuidParentNodeRelation
	{
		private final Map parents = new HashMap();
		private TreeNodeLookup listener;

		public NodeRelation(NodeSet nodeSet)
		{
			super(nodeSet);
		}

		public void setListener(TreeNodeLookup listener)
		{
			this.listener = listener;
		}

		public TreeNodeLookup getListener()
		{
			return listener;
		}

		public synchronized void addRelation(NodeKey child, NodeKey parent)
		{
			Collection keys = (Collection)parents.get(child);
			if(null == keys)
			{
				// Insertion-ordered with no duplicates: a parent added twice is kept once, where
				// it was first added.
				keys = new LinkedHashSet();
				parents.put(child, keys);
			}
			keys.add(parent);
		}

		/**
		 * The keys of the parents of the node; empty when it has none.
		 */
		public synchronized Collection getRelations(NodeKey child) throws DataTreeException
		{
			Collection keys = (Collection)parents.get(child);
			// A copy, so the caller may change it or iterate it while relations are added.
			return null == keys ? new ArrayList() : new ArrayList(keys);
		}
	}

	/**
	 * Told when a node of the tree is ready or changed.
	 */
	public interface TreeListener
	{
		void nodeInitialized(TreeNode node);

		void nodeChanged(TreeNode node);
	}

	/**
	 * Keyed by the node's duid, as addNode files it.
	 */
	private final Map nodes = new HashMap();
	private final List listeners = new ArrayList();

	public DataTree(Cache cache)
	{
		super(cache);
		// Called from the constructor, so an override runs before the subclass's own fields are
		// set.
		createDuidParentNodeRelation();
	}

	/**
	 * Keeps the relation made before init, so a listener set on it stays.
	 */
	protected void createDuidParentNodeRelation()
	{
		if(null == duidParentNodeRelation)
		{
			duidParentNodeRelation = new NodeRelation(this);
		}
	}

	public NodeRelation getDuidParentNodeRelation()
	{
		return (NodeRelation)duidParentNodeRelation;
	}

	public synchronized void addNode(TreeNode node)
	{
		// A node with the same duid replaces the one filed before.
		nodes.put(node.getDuid(), node);
	}

	/**
	 * The node of the key, or null.
	 */
	public synchronized TreeNode duidToNode(NodeKey key)
	{
		return (TreeNode)nodes.get(key);
	}

	public void fireInitialized(TreeNode node)
	{
		Object[] all;
		synchronized(this)
		{
			// Copied under the lock and called outside it, so a listener may call back into the
			// tree and the list may change while listeners run.
			all = listeners.toArray();
		}
		for(int i = 0; i < all.length; i++)
		{
			((TreeListener)all[i]).nodeInitialized(node);
		}
	}

	public void fireChanged(TreeNode node)
	{
		Object[] all;
		synchronized(this)
		{
			all = listeners.toArray();
		}
		for(int i = 0; i < all.length; i++)
		{
			((TreeListener)all[i]).nodeChanged(node);
		}
	}
}
