package qnext.external.services.common.data.treenode;

/**
 * A tree node whose index among its siblings its children read.
 */
public class IndexedTreeNode extends TreeNode
{
	public IndexedTreeNode(TreeNodeParams params)
	{
		super(params);
	}
}
