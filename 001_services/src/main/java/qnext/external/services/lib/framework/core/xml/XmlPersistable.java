package qnext.external.services.lib.framework.core.xml;

import org.w3c.dom.Element;

/**
 * An object that keeps its settings in the attributes and children of an XML element.
 */
public interface XmlPersistable
{
	/**
	 * Reads the settings that saveToXml writes into an element of the same form.
	 */
	void loadFromXml(Element element);

	void saveToXml(Element element);
}
