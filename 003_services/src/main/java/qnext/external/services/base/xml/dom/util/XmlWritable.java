package qnext.external.services.base.xml.dom.util;

import org.w3c.dom.Element;

/**
 * Object that writes itself as the content of a given XML element.
 */
public interface XmlWritable
{
  /**
   * The element is already attached to its parent when XmlUtil calls this.
   */
  void toXML(Element element);
}
