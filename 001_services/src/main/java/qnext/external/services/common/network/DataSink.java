package qnext.external.services.common.network;

/**
 * Sends data to the peers of a client object.
 */
public interface DataSink
{
	/**
	 * Sends on channel 0.
	 */
	boolean send(Object data);

	boolean sendOnChannel(int channelId, Object data);
}
