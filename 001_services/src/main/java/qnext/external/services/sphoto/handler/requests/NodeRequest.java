package qnext.external.services.sphoto.handler.requests;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.queue.RequestQueue;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.sphoto.core.results.photo.PhotoSource;
import qnext.external.services.sphoto.core.sharing.StaticConnection;

/**
 * A request for data of one photo node, answered by the request queue's worker from the node
 * set's connection. The thread that waits for it polls isDone and waits on the request.
 */
abstract class NodeRequest implements RequestQueue.Request
{
	protected final RequestQueue queue;
	protected final SendNodeSet send;
	private boolean done;
	private Object result;
	private PhotoSource source;

	protected NodeRequest(RequestQueue queue, SendNodeSet send)
	{
		this.queue = queue;
		this.send = send;
	}

	public synchronized boolean isDone()
	{
		return done;
	}

	public synchronized Object getResult()
	{
		return result;
	}

	protected synchronized void finish(Object value)
	{
		// The result is set before done, both under the lock, so a waiter woken by notifyAll sees
		// the answer.
		result = value;
		done = true;
		notifyAll();
	}

	public void execute(SendNodeSet nodes, NodeKey key)
	{
		source = new PhotoSource(key);
		// The node set's connection must be a StaticConnection, or the cast throws before the
		// request is finished.
		finish(resolve((StaticConnection)nodes.getConnection(), key));
	}

	public void cancel()
	{
		// finish does not check done, so a cancel after an answer replaces that answer with the
		// failure value.
		finish(failure());
	}

	/**
	 * The answer for the node of the key.
	 */
	protected abstract Object resolve(StaticConnection connection, NodeKey key);

	/**
	 * The answer when the node cannot be read.
	 */
	protected abstract Object failure();

	/**
	 * The node the answer was made from, once answered.
	 */
	public PhotoSource getSource()
	{
		return source;
	}

	/**
	 * The request this one was derived from; these requests are answered directly, so none.
	 */
	public PhotoImageRequest getSourceRequest()
	{
		return null;
	}

	/**
	 * Drops the answer kept for the node of the key.
	 */
	public synchronized void release(NodeKey key)
	{
		// Only the answer for the node this request was made for is dropped; before execute,
		// nothing is.
		if(null != source && source.getDuid().equals(key))
		{
			result = null;
		}
	}

	public void destroy()
	{
		release(null == source ? null : source.getDuid());
	}
}
