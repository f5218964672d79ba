package qnext.external.services.lib.io.marshal;

import java.io.ByteArrayInputStream;

/**
 * Input stream over a byte array holding marshalled packets.
 */
public class BytesInputStream extends ByteArrayInputStream
{
	public BytesInputStream(byte[] bytes)
	{
		// The array is read in place, since ByteArrayInputStream does not copy it.
		super(bytes);
	}
}
