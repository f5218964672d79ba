package qnext.external.services.lib.io.binary;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the binary values that the data stream writers produce.
 */
public class DataReader extends DataInputStream
{
	public DataReader(InputStream in)
	{
		// Reads values big-endian, the way DataOutputStream writes them.
		super(in);
	}
}
