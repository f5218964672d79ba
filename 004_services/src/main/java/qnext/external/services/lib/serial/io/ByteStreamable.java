package qnext.external.services.lib.serial.io;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.stream.DataReader;

/**
 * An object serialized to and from a byte stream.
 */
public interface ByteStreamable
{
	public void toByteStream(DataOutputStream out) throws IOException;

	/**
	 * Reads back what toByteStream wrote, in the same order and the same types.
	 */
	public void fromByteStream(DataReader in) throws IOException;
}
