package qnext.external.services.common.data;

/**
 * A request for one node, as it waits in a request queue.
 */
public class RequestEnvelope
{
	private final NodeKey key;
	private final Object request;
	private final boolean enabled;

	/**
	 * @param enabled false makes the queue drop the request unanswered
	 */
	public RequestEnvelope(NodeKey key, Object request, boolean enabled)
	{
		this.key = key;
		this.request = request;
		// Fixed at construction, so a disabled request can only be replaced by a new envelope,
		// never enabled again.
		this.enabled = enabled;
	}

	public NodeKey getKey()
	{
		return key;
	}

	public Object getRequest()
	{
		return request;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
