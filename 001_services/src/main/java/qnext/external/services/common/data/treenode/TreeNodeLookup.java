package qnext.external.services.common.data.treenode;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;

/**
 * Tells the type and the name of a node by its key.
 */
public interface TreeNodeLookup
{
	/**
	 * IndexedTreeNode.createChild treats null as no type and throws.
	 */
	NodeType findNodeType(NodeKey nodeKey);

	String findNodeName(NodeKey nodeKey);
}
