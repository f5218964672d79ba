package qnext.external.services.common.data;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * The children a source lists for a node: the duid of the node and one dispatch node per child.
 * With no list (null) the node keeps the children it has.
 */
public class ChildrenResult
{
	private final Duid duid;
	private final DispatchNode[] children;

	public ChildrenResult(Duid duid, DispatchNode[] children)
	{
		this.duid = duid;
		// The array is kept as given. A null array means the node keeps the children it has.
		this.children = children;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public DispatchNode[] getChildren()
	{
		return children;
	}
}
