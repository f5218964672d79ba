package qnext.external.services.lib.io.stream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a data stream and reads itself back.
 */
public interface Streamable
{
	public void toByteStream(DataOutputStream out) throws IOException;

	/**
	 * Must read the values back in the order and types toByteStream wrote them.
	 */
	public void fromByteStream(DataReader in) throws IOException;
}
