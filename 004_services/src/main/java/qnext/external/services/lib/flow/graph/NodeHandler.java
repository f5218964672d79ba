package qnext.external.services.lib.flow.graph;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Handles the nodes dispatched to it, on behalf of its owner, until it is destroyed.
 */
public abstract class NodeHandler implements Destroyable
{
	protected final Owner owner;
	private volatile boolean destroyed;

	public NodeHandler(Owner owner)
	{
		this.owner = owner;
	}

	public abstract void handle(ValueHolder holder);

	public void dispatch(ValueHolder holder)
	{
		if (false == destroyed)
		{
			handle(holder);
		} // if
	}

	public void destroy()
	{
		destroyed = true;
	}
}
