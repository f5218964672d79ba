package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * Answers the request nodes of a send node set: each node handed to dispatch gets the tasks that
 * fill it. The tasks started are kept in tasks until the dispatcher is destroyed.
 */
public abstract class NodeDispatcher implements Destroyable
{
	protected final Collection tasks = Collections.synchronizedList(new LinkedList());

	private volatile boolean destroyed;

	/**
	 * Starts filling the node given.
	 * @return true when tasks were started for it
	 */
	public abstract boolean dispatch(Object data);

	/**
	 * A node event of the model: the node is dispatched.
	 */
	public void onEvent(Object data, String modelType, String modelId)
	{
		dispatch(data);
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	public void destroy()
	{
		destroyed = true;
		tasks.clear();
	}
}
