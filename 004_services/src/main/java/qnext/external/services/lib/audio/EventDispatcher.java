package qnext.external.services.lib.audio;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements an event dispatcher queue system.
 */
public final class EventDispatcher implements Runnable
{
	/**Queue of pending events. */
	private final LinkedList queue = new LinkedList();
	private final Object lock = new Object();
	private Thread thread = null;
	private boolean stopped;

	private static class QueuedEvent
	{
		private final AudioFrame event;
		private final Collection listeners;
		public QueuedEvent(final AudioFrame event, final Collection listeners)
		{
			this.event = event;
			this.listeners = listeners;
		}
	}

	/** Start the event queue. */
	public void start()
	{
		synchronized (lock)
		{
			if (null == thread || stopped)
			{
				stopped = false;
				thread = new Thread(this, "KBasicPlayer Event Notifier Thread");
				thread.start();
			}
		}
	}
	/** Stop the event queue. */
	public void stop()
	{
		if (null != thread)
		{
			stopped = true;
		}
	}
	/**
	 * Post an Audio Event.
	 * @param source Source
	 * @param code Code
	 * @param stream Stream
	 * @param position Position
	 * @param data Data
	 * @param listeners Listeners
	 */
	public void postEvent(final Object source, final int code, final int stream, final double position,
		final Object data, final Collection listeners)
	{
		enqueue(new AudioFrame(source, code, stream, position, data), listeners);
	}
	/**
	 * Enqueue an event.
	 * @param event Event
	 * @param listeners Listeners to enqueue
	 */
	public void enqueue(final AudioFrame event, final Collection listeners)
	{
		// Events posted after stop are dropped. The flag is read outside the lock.
		if (stopped)
		{
			return;
		}
		synchronized (lock)
		{
			queue.addLast(new QueuedEvent(event, listeners));
			lock.notifyAll();
		}
	}
	/** Thread main event loop. */
	public void run()
	{
		do
		{
			QueuedEvent let = null;
			int nLetters = 0;
			synchronized (lock)
			{
				// The wait is capped at 300 ms so that a stop request is noticed even when nothing
				// is posted.
				while ((nLetters = queue.size()) == 0 && !isStopped())
				{
					try
					{
						lock.wait(300);
					}
					catch (final InterruptedException ie)
					{
					}
				}
				// Once stopped, events still queued are not delivered.
				if (!isStopped())
				{
					let = (QueuedEvent) queue.removeFirst();
				}
			}
			// Listeners run on this thread, outside the lock. A slow listener delays later events
			// but does not block enqueue.
			if (let != null && !isStopped() && let.listeners != null)
			{
				for (final Iterator i = let.listeners.iterator(); i.hasNext();)
				{
					final AudioListener l = (AudioListener) i.next();
					l.onFrame(let.event);
				}
			}
		}
		while (!isStopped());
		// A start issued right after stop launches a new thread; the old one leaves the field alone.
		synchronized (lock)
		{
			if (thread == Thread.currentThread())
			{
				thread = null;
			}
		}
	}
	private boolean isStopped()
	{
		return stopped || thread != Thread.currentThread();
	}
}
