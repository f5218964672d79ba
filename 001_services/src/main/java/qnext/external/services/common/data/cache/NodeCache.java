package qnext.external.services.common.data.cache;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.node.NodeConstants;
import qnext.external.services.common.data.treenode.DataTree;
import qnext.external.services.common.data.treenode.IndexedTreeNode;
import qnext.external.services.common.data.treenode.NodeRole;
import qnext.external.services.common.data.treenode.TreeNode;
import qnext.external.services.common.data.treenode.TreeNodeConstants;
import qnext.external.services.common.data.treenode.TreeNodeParams;

/**
 * The tree that the nodes read from node list packets are made in: a node is made under the
 * parent that lists it, the root once.
 */
public class NodeCache extends DataTree
{
	public NodeCache(Cache cache)
	{
		super(cache);
	}

	/**
	 * The first parent of the node that this tree holds, or null when none is held yet.
	 */
	public IndexedTreeNode findParent(NodeKey key)
	{
		Collection parents;
		try
		{
			// A node whose parents are not known yet gives null, not an error.
			parents = getDuidParentNodeRelation().getRelations(key);
		}
		catch(DataTreeException e)
		{
			return null;
		}
		for(Iterator i = parents.iterator(); i.hasNext();)
		{
			// Parents are tried in the relation's order; a parent that is not held gives null and,
			// like one that is not indexed, is skipped.
			TreeNode parent = duidToNode((NodeKey)i.next());
			if(parent instanceof IndexedTreeNode)
			{
				return (IndexedTreeNode)parent;
			}
		}
		return null;
	}

	/**
	 * Makes the root of the tree and adds it.
	 */
	public TreeNode createRootNode() throws NodeException
	{
		// Make the root only once per tree, because every root takes NodeConstants.ROOT_KEY.
		IndexedTreeNode root = new IndexedTreeNode(new TreeNodeParams(TreeNodeConstants.ROOT, NodeRole.RECEIVER, this), NodeConstants.ROOT_KEY);
		addNode(root);
		return root;
	}
}
