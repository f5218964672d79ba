package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.SubscriptionTarget;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Base of a stream of a send graph: the nodes its task extracts go to the listeners added to the
 * task, the extractor is told of each node, and the results go to the result sink.
 */
public abstract class StreamBase extends ComponentBase
{
	/**
	 * The duid of the node the stream works on.
	 */
	protected Duid currentDuid;

	public abstract void setExtractor(MessageListener extractor);

	public abstract Marked getCompletionHandler();

	public abstract ResultSink getResultSink();

	public void destroy()
	{
		super.destroy();
		// The duid is cleared only after super.destroy() has run, so it is still set during the
		// base teardown.
		currentDuid = null;
	}

	/**
	 * The task of a stream: the sender through which nodes are extracted, handing each node to
	 * the listeners of its registry while the stream runs.
	 */
	public static class Lifecycle extends Task implements Sender
	{
		protected final SubscriptionTarget registry = new SubscriptionTarget();

		public Lifecycle(ComponentBase owner)
		{
			super(owner);
			// The registry is active from construction, so only the running check in extract
			// decides whether a node is delivered.
			registry.activate();
		}

		public void extract(ValueHolder node)
		{
			// A node extracted while the owning stream is not running is dropped, not kept for
			// later.
			if (getParent().isRunning())
			{
				registry.deliver(node);
			} // if
		}
	}
}
