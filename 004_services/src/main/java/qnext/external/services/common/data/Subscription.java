package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.ResultListener;

/**
 * Value object for a subscription of a listener to a DUID.
 */
public class Subscription
{
	//{{{ Members

	protected boolean active;

	/**
	 * This is part of subscription "signature"
	 */
	protected Duid duid;

	private ResultListener listener;

	private int hash;

	//}}}

	//{{{ Constructors

	protected Subscription()
	{
		// declared for derived classes
	}

	/**
	 * duid and listener must be non-null. The hash is computed once here.
	 */
	public Subscription(Duid duid, ResultListener listener, boolean active)
	{
		this.duid = duid;
		this.listener = listener;
		this.active = active;

		// Consistent with equals: the same Duid and the same listener object always give the same
		// sum.
		hash = duid.intValue() + listener.hashCode();
	}

	//}}}

	//{{{ Accessors

	public Duid getDuid()
	{
		return duid;
	}

	public ResultListener getListener()
	{
		return listener;
	}

	public boolean isActive()
	{
		return active;
	}

	//}}}

	//{{{ Overrides

	public boolean equals(Object o)
	{
		// The active flag is ignored, and listeners are compared by identity.
		Subscription oth = (Subscription) o;
		if (duid.equals(oth.getDuid()) && listener == oth.getListener())
			return true;
		return false;
	}

	public int hashCode()
	{
		return hash;
	}

	//}}}
}
