package qnext.external.services.lib.external.util.xml;

import java.io.DataOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A key that writes itself to an XML element and to a data stream.
 */
public interface Keyed
{
	/**
	 * Writes the key into the element it is given.
	 */
	public void writeXml(Element element);

	/**
	 * Writes the key's bytes; an IOException of the stream passes to the caller.
	 */
	public void toByteStream(DataOutputStream out) throws IOException;
}
