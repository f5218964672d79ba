package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * A settings object that writes its state into an XML element and reads it back.
 */
public interface Dumpable
{
	/**
	 * Must read what writeToXml writes, under the same names.
	 */
	public void readFromXml(Element element);

	public void writeToXml(Element element);
}
