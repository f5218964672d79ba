package qnext.external.services.lib.framework.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of events, each fired under an id.
 */
public class Notifier
{
	public interface Listener
	{
		public void notify(int id, Object event);
	}

	private final List listeners = new ArrayList();

	public synchronized void addListener(Listener listener)
	{
		// A listener added twice is notified twice for each event.
		listeners.add(listener);
	}

	protected void fire(int id, Object event)
	{
		Object[] all;
		synchronized (this)
		{
			// Listeners are copied under the lock and notified outside it, so a listener may add
			// others without deadlock. One added during a fire is told only from the next fire.
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++)
		{
			((Listener) all[i]).notify(id, event);
		}
	}
}
