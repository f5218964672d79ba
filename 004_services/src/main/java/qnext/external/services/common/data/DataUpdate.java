package qnext.external.services.common.data;

import qnext.external.services.common.data.interf.ResultListener;

/**
 * An update that a listener asks of a data sender for the node of a duid: a request has the node
 * delivered to the listener once it is filled; otherwise the listener is done with the node.
 */
public class DataUpdate
{
	private final Duid duid;
	private final ResultListener listener;
	private final boolean request;

	public DataUpdate(Duid duid, ResultListener listener, boolean request)
	{
		this.duid = duid;
		this.listener = listener;
		this.request = request;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public ResultListener getListener()
	{
		return listener;
	}

	public boolean isRequest()
	{
		return request;
	}
}
