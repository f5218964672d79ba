package qnext.external.services.lib.io.marshal;

import java.io.InputStream;

import qnext.external.services.lib.io.stream.DataReader;

/**
 * Reads marshalled packets from a byte stream.
 */
public class MarshalInputStream extends DataReader
{
	public MarshalInputStream(InputStream in)
	{
		// Adds nothing to DataReader; mark and reset work only when the stream supports them.
		super(in);
	}
}
