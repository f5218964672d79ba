package qnext.external.services.lib.io.marshal;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that is marshalled to a data stream and read back through a MarshalInputStream.
 */
public interface Marshallable
{
	public void toByteStream(DataOutputStream out) throws IOException;

	/**
	 * Must read the values back in the order and types toByteStream wrote them.
	 */
	public void fromByteStream(MarshalInputStream in) throws IOException;
}
