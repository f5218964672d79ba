package qnext.external.services.lib.framework.component;

import qnext.external.services.lib.holder.ValueHolder;

/**
 * A listener of a component: the results it is handed go, through the subscription target it was
 * added to, to the node updates of every listener of that target; one not added drops them.
 */
public abstract class ListenerBase
{
	protected final ComponentBase component;

	private SubscriptionTarget target;

	public ListenerBase(ComponentBase component)
	{
		this.component = component;
	}

	/**
	 * Set by SubscriptionTarget.addListener. removeListener does not clear it, so a removed
	 * listener still hands its results to that target.
	 */
	void setTarget(SubscriptionTarget target)
	{
		this.target = target;
	}

	/**
	 * Takes a node update delivered by the target.
	 */
	public abstract void onNodeUpdate(ValueHolder vh);

	/**
	 * Hands a result to the target; a listener not added to an active target drops it.
	 */
	public void handleResult(ValueHolder vh)
	{
		// The target is read once, so a concurrent change cannot make the null check and the
		// delivery disagree.
		SubscriptionTarget current = target;
		if (null != current)
		{
			current.deliver(vh);
		}
	}
}
