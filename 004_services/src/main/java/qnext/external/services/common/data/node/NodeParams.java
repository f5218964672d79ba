package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;

/**
 * What a node is built from: its duid, its side of the link, the duid of its parent and the node
 * set it belongs to. All may be null for the blank instances that register node types.
 */
public class NodeParams
{
	/**
	 * The parent duid is stored, but this class offers no getter for it.
	 */
	private final Duid identity;
	private final NodeSide side;
	private final Duid parentDuid;
	private final NodeSet dataTree;

	/**
	 * None of the arguments is checked; any of them may be null.
	 */
	public NodeParams(Duid identity, NodeSide side, Duid parentDuid, NodeSet dataTree)
	{
		this.identity = identity;
		this.side = side;
		this.parentDuid = parentDuid;
		this.dataTree = dataTree;
	}

	public Duid getIdentity()
	{
		return identity;
	}

	public NodeSide getSide()
	{
		return side;
	}

	public NodeSet getDataTree()
	{
		return dataTree;
	}
}
