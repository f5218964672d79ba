package qnext.external.services.lib.framework.component;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.holder.ValueHolder;

/**
 * Where the results of a component go (its subscriptions, the nodes its task extracts): once
 * active, each result handed to it is delivered as a node update to every listener added.
 */
public class SubscriptionTarget
{
	private final List listeners = new ArrayList();

	private boolean active;

	public synchronized void activate()
	{
		active = true;
	}

	synchronized void release()
	{
		active = false;
		listeners.clear();
	}

	public synchronized void addListener(ListenerBase listener)
	{
		// The listener is bound to this target before it is listed. A listener added twice gets
		// each update twice.
		listener.setTarget(this);
		listeners.add(listener);
	}

	public synchronized void removeListener(ListenerBase listener)
	{
		listeners.remove(listener);
	}

	public void deliver(ValueHolder vh)
	{
		Object[] all;
		synchronized (this)
		{
			if (false == active)
			{
				return;
			}
			// Copied under the lock and delivered outside it, so a listener may add or remove
			// listeners while an update is delivered. An inactive or released target drops every
			// update.
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++)
		{
			((ListenerBase) all[i]).onNodeUpdate(vh);
		}
	}
}
