package qnext.external.services.common.data.send;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Base of a source of a send chain: asked for the properties or the child list of a node, it sends
 * them on its property and list channels to the listeners added to them. It works on the node of
 * currentDuid, set when the first component of its chain is attached to it.
 */
public abstract class SendBase implements Destroyable
{
	/**
	 * Null until setCurrentDuid is called.
	 */
	private Duid current;

	private final Channel properties = new Channel();

	private final Channel list = new Channel();

	/**
	 * Sends the properties of the node held on the property channel.
	 */
	protected abstract void selectProperty(ValueHolder value);

	/**
	 * Sends the child list of the node held on the list channel.
	 */
	protected abstract void selectList(ValueHolder value);

	protected Duid currentDuid()
	{
		return current;
	}

	public void setCurrentDuid(Duid duid)
	{
		current = duid;
	}

	protected Channel propertyChannel()
	{
		return properties;
	}

	protected Channel listChannel()
	{
		return list;
	}

	/**
	 * The handler that the streams of the chain ask for their data; none by default.
	 */
	public MessageListener getHandler()
	{
		return null;
	}

	/**
	 * Tells the source the completion handler of a stream of its chain; kept by the sources that
	 * answer streams.
	 */
	public void attachListener(Marked target)
	{
	}

	/**
	 * Adds a listener to both channels.
	 */
	public void addListener(ResultListener listener)
	{
		// The same listener goes on both channels. A channel skips a listener it already holds, so
		// adding one twice has no effect.
		properties.add(listener);
		list.add(listener);
	}

	public void destroy()
	{
		// Only the listeners are cleared; the current duid is kept.
		properties.clear();
		list.clear();
	}

	/**
	 * Hands what is sent on it to its listeners.
	 */
	public static class Channel
	{
		/**
		 * ResultListeners, guarded by this channel's monitor.
		 */
		private final List listeners = new ArrayList();

		synchronized void add(ResultListener listener)
		{
			// contains uses equals, so a listener equal to one already held is not added.
			if (false == listeners.contains(listener))
			{
				listeners.add(listener);
			} // if
		}

		synchronized void clear()
		{
			listeners.clear();
		}

		public void send(ValueHolder value)
		{
			Object[] all;
			synchronized (this)
			{
				// The listeners are copied under the lock and called outside it. A listener can
				// then add to or clear the channel during a send without blocking or a
				// ConcurrentModificationException. One added meanwhile is first called on the next
				// send.
				all = listeners.toArray();
			}
			for (int i = 0; i < all.length; ++i)
			{
				((ResultListener)all[i]).onResult(value);
			} // for i
		}
	}
}
