package qnext.external.services.common.data.treenode;

import qnext.external.services.common.data.NodeType;

/**
 * What a new tree node is made with: its type, its role and its tree.
 */
public class TreeNodeParams
{
	private final NodeType tuid;
	private final NodeRole nodeType;
	private final DataTree dataTree;

	/**
	 * No argument is checked; null values are stored as given.
	 */
	public TreeNodeParams(NodeType tuid, NodeRole nodeType, DataTree dataTree)
	{
		this.tuid = tuid;
		this.nodeType = nodeType;
		this.dataTree = dataTree;
	}

	public NodeType getTuid()
	{
		return tuid;
	}

	public NodeRole getNodeType()
	{
		return nodeType;
	}

	public DataTree getDataTree()
	{
		return dataTree;
	}
}
