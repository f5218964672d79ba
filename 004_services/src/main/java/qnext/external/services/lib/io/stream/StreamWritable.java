package qnext.external.services.lib.io.stream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a data stream.
 */
public interface StreamWritable
{
	/**
	 * Writes the object's values; an IOException of the stream passes to the caller.
	 */
	public void toByteStream(DataOutputStream out) throws IOException;
}
