package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.ResultListener;

/**
 * A request to subscribe to a node, or to drop the subscription, with the listener told of the
 * node.
 */
public class NodeEvent
{
	private final Duid duid;
	private final ResultListener result;
	private final boolean subscribing;

	public NodeEvent(Duid duid, ResultListener result, boolean subscribing)
	{
		this.duid = duid;
		this.result = result;
		this.subscribing = subscribing;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public ResultListener getResult()
	{
		return result;
	}

	public boolean isSubscribing()
	{
		return subscribing;
	}
}
