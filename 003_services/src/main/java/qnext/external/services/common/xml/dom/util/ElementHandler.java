package qnext.external.services.common.xml.dom.util;

import org.w3c.dom.Element;

/**
 * Callback for each element found by XmlUtil.readElements.
 */
public interface ElementHandler
{
  /**
   * Called once for each element that readElements finds.
   */
  void handle(Element element);
}
