package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.SubscriptionTarget;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Base of a requester of sub trees: the nodes its task extracts go to the listeners of the task's
 * node source, the message listener is asked for what is missing, and the results go to the
 * result sink.
 */
public abstract class NodeRequester extends ComponentBase
{
	/**
	 * The duid of the root of the sub tree being requested.
	 */
	protected Duid rootDuid;

	public abstract void setMessageListener(MessageListener listener);

	public abstract Marked getCompletionHandler();

	public abstract NodeSink getResultSink();

	public void destroy()
	{
		super.destroy();
		// The root is cleared only after super.destroy() has run, so it is still set during the
		// base teardown.
		rootDuid = null;
	}

	/**
	 * The task of a requester: the sender through which nodes are extracted, handing each node to
	 * the listeners of its node source while the requester runs.
	 */
	public static class RequestTask extends Task implements Sender
	{
		protected final SubscriptionTarget nodeSource = new SubscriptionTarget();

		public RequestTask(ComponentBase owner)
		{
			super(owner);
			// The node source is active from construction, so only the running check in extract
			// decides whether a node is delivered.
			nodeSource.activate();
		}

		public void extract(ValueHolder node)
		{
			// A node extracted while the owning requester is not running is dropped, not kept for
			// later.
			if (getParent().isRunning())
			{
				nodeSource.deliver(node);
			} // if
		}
	}
}
