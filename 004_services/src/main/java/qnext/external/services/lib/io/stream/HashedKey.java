package qnext.external.services.lib.io.stream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds a 64-bit key derived from the hash code of a String.
 */
public class HashedKey
	implements Streamable
{
	private final long hash;
	
	private final static long SEED = 0x8080808080808080l;

	public HashedKey(String s)
	{
		final int h = s.hashCode();
		// The sign-extended int fills the upper half with its own sign, and the OR with SEED
		// always sets bit 7 of every byte.
		this.hash = ((long)h) << 32 | SEED | h;
	}

	public final void fromByteStream(DataReader is)
		throws IOException
	{
	}

	public final void toByteStream(DataOutputStream os)
		throws IOException
	{
	}
}
