package qnext.external.services.common.data.treenode;

import qnext.external.services.common.data.NodeType;

/**
 * Node types that every data tree has.
 */
public interface TreeNodeConstants
{
	/**
	 * The root of a tree.
	 */
	NodeType ROOT = new NodeType(1);
}
