package qnext.external.services.core.data.xml.util;

import org.w3c.dom.Element;

/**
 * Object read from and written to the children of one XML element.
 */
public interface XmlSerializable extends XmlReadable
{
  void writeToXml(Element parent);
}
