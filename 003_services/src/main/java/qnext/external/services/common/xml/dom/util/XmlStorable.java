package qnext.external.services.common.xml.dom.util;

import org.w3c.dom.Element;

/**
 * Object whose content is loaded from and saved to the children of an XML element.
 */
public interface XmlStorable
{
  /**
   * Fills the object from the element's children; saveAccounts writes them back there.
   */
  void loadAccounts(Element element);

  void saveAccounts(Element element);
}
