package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.flow.graph.NodeHandler;
import qnext.external.services.lib.flow.graph.Owner;
import qnext.external.services.lib.flow.graph.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Base of a stream of a send graph: the nodes its task extracts go to the handlers registered
 * with the task, the extractor is told of each node, and the results go to the result sink.
 */
public abstract class StreamBase implements Owner, Destroyable
{
	/**
	 * The duid of the node the stream works on.
	 */
	protected Duid currentDuid;

	private Task task;

	protected abstract Task createTask();

	public abstract void setExtractor(MessageListener extractor);

	public abstract Marked getCompletionHandler();

	public abstract ResultSink getResultSink();

	/**
	 * @return the task of this stream, created on first use
	 */
	public synchronized Task getTask()
	{
		if (null == task)
		{
			task = createTask();
		} // if
		return task;
	}

	public void destroy()
	{
		Task t;
		synchronized (this)
		{
			t = task;
			task = null;
		}
		if (null != t && t.isRunning())
		{
			t.stop();
		} // if
		currentDuid = null;
	}

	/**
	 * The handlers that take the nodes extracted through a task.
	 */
	public static class Registry
	{
		private final List handlers = new ArrayList();

		public synchronized void register(NodeHandler handler)
		{
			if (false == handlers.contains(handler))
			{
				handlers.add(handler);
			} // if
		}

		public synchronized void unregister(NodeHandler handler)
		{
			handlers.remove(handler);
		}

		public void dispatch(ValueHolder holder)
		{
			Object[] all;
			synchronized (this)
			{
				all = handlers.toArray();
			}
			for (int i = 0; i < all.length; ++i)
			{
				((NodeHandler)all[i]).dispatch(holder);
			} // for i
		}
	}

	/**
	 * The task of a stream: the sender through which nodes are extracted, handing each node to
	 * the registered handlers while it runs.
	 */
	public static class Lifecycle extends Task implements Sender
	{
		protected final Registry registry = new Registry();

		public Lifecycle(Owner owner)
		{
			super(owner);
		}

		public void extract(ValueHolder node)
		{
			if (isRunning())
			{
				registry.dispatch(node);
			} // if
		}
	}
}
