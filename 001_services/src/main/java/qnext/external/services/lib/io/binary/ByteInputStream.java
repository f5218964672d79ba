package qnext.external.services.lib.io.binary;

import java.io.ByteArrayInputStream;

/**
 * An input stream over an array of bytes.
 */
public class ByteInputStream extends ByteArrayInputStream
{
	public ByteInputStream(byte[] data)
	{
		// The array is read in place, not copied, so later changes to it show in the stream.
		super(data);
	}
}
