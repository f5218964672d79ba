/*
 * Holds the subscriptions aimed at one Duid, at most one per listener, and acts as a Subscription
 * itself: its duid comes from the first update and its active flag is true while any held
 * subscription is active. Notification copies the listener set under the lock and calls each
 * listener outside it, and only for an initialized node.
 */
package qnext.external.services.common.data;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.Manageable;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * SubscriptionManager manages independent subscriptions that are aimed at a
 * single DUID, keyed by their listeners, and notifies those listeners when
 * the data node is available.
 */
public class SubscriptionManager extends Subscription
implements Manageable, Destroyable
{
	//{{{ Members

	/**
	 * A list of ongoing subscriptions.
	 */
	private Hashtable subscriptions;

	private int destroyState = 0;

	//}}}

	//{{{ Constructors

	public SubscriptionManager()
	{
		super();
		subscriptions = new Hashtable();
	}

	//}}}

	//{{{ Manageable implementation

	public void clearSubscriptions()
	{
		subscriptions.clear();
	}

	public void updateSubscription(Subscription subscription)
	{
		// An inactive subscription removes its listener's entry; an active one adds or replaces
		// it.
		boolean delete = !subscription.active;

		ResultListener listener = subscription.getListener();

		synchronized(this)
		{
			if (false == delete)
			{
				subscriptions.put(listener, subscription);
			}
			else
			{
				subscriptions.remove(listener);
			}

			// A different Duid is only logged; the subscription has already been stored or removed
			// above.
			if (null == duid)
				duid = subscription.getDuid();
			else
			if (false == duid.equals(subscription.getDuid()))
			{
				Debug.printLn("Can't handle subscriptions for different DUIDs");
			}

			refreshActive();
		}
	}

	/**
	 * Example: with one active and one inactive subscription, active becomes true; once the active
	 * one is removed, it becomes false.
	 */
	private void refreshActive()
	{
		Collection subs = new LinkedList();

		synchronized (this)
		{
			subs.addAll(subscriptions.values());
		}

		active = false;
		for (Iterator iter = subs.iterator(); iter.hasNext(); )
		{
			Subscription sub = (Subscription) iter.next();
			if (true == sub.isActive())
			{
				active = true;
				break;
			}
		}
	}

	/**
	 * Null or uninitialized nodes produce no call; otherwise the node goes to the listener wrapped
	 * in a ValueHolder.
	 */
	public static final void notifyListener(DataTreeNode node, ResultListener listener)
	{
		if (null != node && false != node.isInitialized())
		{
			listener.onResult(new ValueHolder(node));
		}
	}

	public void notifyListeners(DataTreeNode node)
	{
		Collection temp = new LinkedList();
		synchronized (this)
		{
			temp.addAll(subscriptions.keySet());
		}

		for (Iterator iter = temp.iterator(); iter.hasNext(); )
		{
			ResultListener listener = (ResultListener) iter.next();
			notifyListener(node, listener);
		}
	}

	public boolean isEmpty()
	{
		return subscriptions.size() == 0;
	}

	public int size()
	{
		return subscriptions.size();
	}

	//}}}

	//{{{ Destroyable implementation

	public void destroy()
	{
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
			}
		}
		else
		if (destroyState == 1)
			return;

		// After the first destroy the table is emptied and dropped; repeated calls return early.
		if (null != subscriptions)
		{
			subscriptions.clear();
			subscriptions = null;
		}
	}

	//}}}
}
