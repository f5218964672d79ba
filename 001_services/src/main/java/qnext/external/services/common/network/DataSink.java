package qnext.external.services.common.network;

/**
 * Sends data to the peers of a client object; it is the connection their messages are answered
 * on.
 */
public interface DataSink extends Connection
{
	/**
	 * Sends on channel 0.
	 */
	boolean send(Object data);

	/**
	 * Channel 0 is the one send uses.
	 */
	boolean sendOnChannel(int channelId, Object data);
}
