package qnext.external.services.lib.io.binary;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a data stream and reads itself back from one.
 */
public interface Pyramid
{
	void write(DataOutputStream out) throws IOException;

	void read(DataReader in) throws IOException;
}
