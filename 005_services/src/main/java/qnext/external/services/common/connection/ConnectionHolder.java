package qnext.external.services.common.connection;

/**
 * Exposes a ClientConnection and accepts the callback that incoming messages on it are handed to.
 */
public interface ConnectionHolder
{
	/** Return the connection */
	public ClientConnection getConnection();

	/** Set the {@link ReceiveCallback} that should be used to retrieve
	 * received messages.
	 */
	public void setReceiver(ReceiveCallback callback);

}
