package qnext.external.services.lib.io.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the values that the toByteStream methods write to a DataOutputStream; mark and reset work
 * when the underlying stream supports them (a byte array stream does).
 */
public class DataReader extends qnext.external.services.lib.io.binary.DataReader
{
	public DataReader(InputStream in)
	{
		super(in);
	}

	/**
	 * Marks the current position with no read limit, so that reset returns to it.
	 */
	public void markPosition()
	{
		// Integer.MAX_VALUE keeps every byte read after the mark. A byte array stream ignores the
		// limit anyway.
		mark(Integer.MAX_VALUE);
	}

	@Override
	public synchronized void reset() throws IOException
	{
		super.reset();
	}
}
