package qnext.external.services.common.data.queue;

import java.util.LinkedList;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.RequestEnvelope;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.log.ErrorLog;

/**
 * Answers node requests one after another on its own worker thread, so that the threads that
 * wait for the answers do not do the work themselves.
 */
public class RequestQueue
{
	/**
	 * A request that the worker carries out against a node set.
	 */
	public interface Request
	{
		/**
		 * Finds the node of the key in the set and answers the request; it must be answered
		 * even when this fails.
		 */
		void execute(SendNodeSet send, NodeKey key);

		/**
		 * Answers the request without a result.
		 */
		void cancel();
	}

	private final LinkedList queue = new LinkedList();
	private Thread worker;

	public synchronized void enqueue(SendNodeSet send, RequestEnvelope envelope)
	{
		// The worker reads the set back at position 0 and the envelope at position 1.
		queue.addLast(new Object[] {send, envelope});
		// At most one worker runs: one is made only while none exists, and it clears the field
		// itself before it ends.
		if(null == worker)
		{
			worker = new Thread("RequestQueue worker")
			{
				@Override
				public void run()
				{
					work();
				}
			};
			// A daemon worker does not keep the JVM alive.
			worker.setDaemon(true);
			worker.start();
		}
		// Wakes the worker if it is waiting for a request.
		notifyAll();
	}

	/**
	 * The worker ends after it has waited 30 seconds for a request in vain; the next enqueue
	 * starts a new one.
	 */
	private void work()
	{
		while(true)
		{
			Object[] item;
			synchronized(this)
			{
				if(queue.isEmpty())
				{
					try
					{
						wait(30000L);
					}
					catch(InterruptedException e)
					{
						// ends below when nothing came
					}
				}
				// Checked again under the same lock, so no enqueue is lost: it is either taken
				// here or sees no worker and starts one.
				if(queue.isEmpty())
				{
					worker = null;
					return;
				}
				item = (Object[])queue.removeFirst();
			}
			SendNodeSet send = (SendNodeSet)item[0];
			RequestEnvelope envelope = (RequestEnvelope)item[1];
			Request request = (Request)envelope.getRequest();
			// isExtractable counts an extraction only when it answers true, and the finally below
			// ends it; a request cancelled here took none.
			if(false == envelope.isEnabled() || null == send || false == send.isExtractable())
			{
				request.cancel();
				continue;
			}
			try
			{
				request.execute(send, envelope.getKey());
			}
			catch(Throwable t)
			{
				ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
				request.cancel();
			}
			finally
			{
				send.endExtract();
			}
		}
	}
}
