package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * An object loaded from and saved into an XML element.
 */
public interface XmlPersistable {
    /**
     * load reads state from the element. save writes into an element the caller supplies.
     */
    void load(Element element);

    void save(Element element);
}
