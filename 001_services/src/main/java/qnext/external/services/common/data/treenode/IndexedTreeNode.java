package qnext.external.services.common.data.treenode;

import qnext.external.services.common.data.NodeData;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.error.NodeException;

/**
 * A tree node whose index among its siblings its children read.
 */
public class IndexedTreeNode extends TreeNode
{
	public IndexedTreeNode(TreeNodeParams params)
	{
		super(params);
	}

	/**
	 * A node that holds its key before its fields are read, so its tree can file it under the key.
	 */
	public IndexedTreeNode(TreeNodeParams params, NodeKey key)
	{
		super(params);
		// The data starts with only the key.
		nodeData = new NodeData(key);
	}

	/**
	 * Makes the node of the key under this one, of the type the tree's lookup tells for the key.
	 */
	public IndexedTreeNode createChild(NodeKey key) throws NodeException
	{
		DataTree tree = getDataTree();
		TreeNodeLookup lookup = tree.getDuidParentNodeRelation().getListener();
		// With no lookup on the relation, no type is found and the child is refused.
		NodeType type = (null == lookup) ? null : lookup.findNodeType(key);
		if(null == type)
		{
			throw new NodeException("No type for node " + key);
		}
		// Always a RECEIVER in the same tree; it is not added to the tree here.
		return new IndexedTreeNode(new TreeNodeParams(type, NodeRole.RECEIVER, tree), key);
	}
}
