package qnext.external.services.common.data.interf;

/**
 * Where serialised packets are sent.
 */
public interface PacketSink
{
	/**
	 * @return false when the bytes could not be sent
	 */
	boolean send(byte[] data);
}
