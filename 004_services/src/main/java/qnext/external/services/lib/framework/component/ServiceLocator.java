package qnext.external.services.lib.framework.component;

import java.util.HashMap;
import java.util.Map;

/**
 * The named subscription targets of a component: a target is created once under its name and
 * released again under the same name.
 */
public class ServiceLocator
{
	private final Map targets = new HashMap();

	/**
	 * @param kind the kind of target, 1 for the targets of subscriptions
	 * @return the target of the name, created on first use
	 */
	public synchronized SubscriptionTarget createTarget(int kind, String name)
	{
		SubscriptionTarget target = (SubscriptionTarget) targets.get(name);
		if (null == target)
		{
			// A new target starts inactive and drops every result until activate is called.
			target = new SubscriptionTarget();
			targets.put(name, target);
		}
		return target;
	}

	public synchronized void release(String name)
	{
		// Releasing deactivates the target and clears its listeners. A later createTarget with the
		// same name makes a new, inactive target.
		SubscriptionTarget target = (SubscriptionTarget) targets.remove(name);
		if (null != target)
		{
			target.release();
		}
	}
}
