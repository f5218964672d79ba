package qnext.external.services.common.connection;

/**
 * The server's side of one client's thread: its id and what the service keeps for it.
 */
public class ClientConnection
{
	private final int connectionId;
	private final Object externalData;

	public ClientConnection(int connectionId, Object externalData)
	{
		// Both are stored as given. The id is not checked, and the data may be null.
		this.connectionId = connectionId;
		this.externalData = externalData;
	}

	public int getConnectionId()
	{
		return connectionId;
	}

	public Object getExternalData()
	{
		return externalData;
	}
}
