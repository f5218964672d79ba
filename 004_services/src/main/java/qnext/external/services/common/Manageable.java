package qnext.external.services.common;

import qnext.external.services.common.data.Subscription;

/**
 * Keeps the subscriptions of listeners to data.
 */
public interface Manageable
{
	/**
	 * Implementations drop all the listener subscriptions they keep.
	 */
	public void clearSubscriptions();

	public void updateSubscription(Subscription subscription);
}
