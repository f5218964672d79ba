package qnext.external.services.common.connection;

import qnext.external.services.common.messaging.Message;

/**
 * Set through ConnectionHolder.setReceiver to receive incoming messages for a connection.
 */
public interface ReceiveCallback
{
	/** Return true if the receipt was handled entirely at this point,
	 *  false if further listeners need to be notified of the message.
	 */
	public boolean receiveObject(ClientConnection connection,
		Message message,
		int callNumber,
		Object reply);
}
