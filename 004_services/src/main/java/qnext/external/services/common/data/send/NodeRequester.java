package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;
import qnext.external.services.lib.task.chain.Task;
import qnext.external.services.lib.task.chain.TaskOwner;
import qnext.external.services.lib.task.chain.ValueReceiver;

/**
 * Base of a requester of sub trees: the nodes its task extracts go to the receivers listening on
 * the task's node source, the message listener is asked for what is missing, and the results go
 * to the result sink.
 */
public abstract class NodeRequester implements TaskOwner, Destroyable
{
	/**
	 * The duid of the root of the sub tree being requested.
	 */
	protected Duid rootDuid;

	private Task task;

	protected abstract Task createTask();

	public abstract void setMessageListener(MessageListener listener);

	public abstract Marked getCompletionHandler();

	public abstract NodeSink getResultSink();

	/**
	 * @return the task of this requester, created on first use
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
			t.stopTask();
		} // if
		rootDuid = null;
	}

	/**
	 * The receivers that take the nodes extracted through a task.
	 */
	public static class NodeSource
	{
		private final List receivers = new ArrayList();

		public synchronized void addListener(ValueReceiver receiver)
		{
			if (false == receivers.contains(receiver))
			{
				receivers.add(receiver);
			} // if
		}

		public synchronized void removeListener(ValueReceiver receiver)
		{
			receivers.remove(receiver);
		}

		public void push(ValueHolder value)
		{
			Object[] all;
			synchronized (this)
			{
				all = receivers.toArray();
			}
			for (int i = 0; i < all.length; ++i)
			{
				((ValueReceiver)all[i]).push(value);
			} // for i
		}
	}

	/**
	 * The task of a requester: the sender through which nodes are extracted, pushing each node to
	 * the node source while it runs.
	 */
	public static class RequestTask extends Task implements Sender
	{
		protected final NodeSource nodeSource = new NodeSource();

		public RequestTask(TaskOwner owner)
		{
			super(owner);
		}

		public void extract(ValueHolder node)
		{
			if (isRunning())
			{
				nodeSource.push(node);
			} // if
		}
	}
}
