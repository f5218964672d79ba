package qnext.external.services.core.data.xml.util;

import org.w3c.dom.Element;

/**
 * Object read from the children of one XML element.
 */
public interface XmlReadable
{
  void readFromXml(Element parent);
}
