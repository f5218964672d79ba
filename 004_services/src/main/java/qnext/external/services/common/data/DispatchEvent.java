package qnext.external.services.common.data;

import qnext.external.services.common.data.dispatch.DispatchNode;

/**
 * The children a representer dispatches at once.
 */
public class DispatchEvent
{
	private final DispatchNode[] nodes;

	public DispatchEvent(DispatchNode[] nodes)
	{
		// The caller's array is held as is, and getNodes returns it.
		this.nodes = nodes;
	}

	public DispatchNode[] getNodes()
	{
		return nodes;
	}
}
