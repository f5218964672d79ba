package qnext.external.services.core.data.util.xml;

import org.w3c.dom.Element;

/**
 * Object read from and written to the children of one XML element.
 */
public interface XmlSerializable
{
  void parseXml(Element elem);

  void writeXml(Element elem);
}
