package qnext.external.services.lib.task.chain;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Receives the values pushed to it, on behalf of its owner, until it is destroyed.
 */
public abstract class ValueReceiver implements Destroyable
{
	protected final TaskOwner owner;
	private volatile boolean destroyed;

	public ValueReceiver(TaskOwner owner)
	{
		this.owner = owner;
	}

	public abstract void onValue(ValueHolder value);

	public void push(ValueHolder value)
	{
		if (false == destroyed)
		{
			onValue(value);
		} // if
	}

	public void destroy()
	{
		destroyed = true;
	}
}
