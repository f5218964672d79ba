package qnext.external.services.lib.external.util.xml;

import org.w3c.dom.Element;

/**
 * An object that can be written as XML: as text (toXml) or into an element (writeXml). Each form
 * is by default made from the other, so an implementation gives at least one of them.
 */
public interface XmlSerializable {

    /** The object as XML text; by default what writeXml writes under a root named after the class. */
    default String toXml() {
        // Each default calls the other, so an implementation that overrides neither recurses until
        // the stack overflows.
        Element root = XmlUtils.createRootElement(getClass().getSimpleName());
        writeXml(root);
        return XmlUtils.toXmlString(root.getOwnerDocument());
    }

    /** Writes the object into the element; by default the element takes the root of toXml. */
    default void writeXml(Element element) {
        // The parsed root is imported because a node of another document cannot be appended
        // directly.
        element.appendChild(element.getOwnerDocument().importNode(XmlUtils.parse(toXml()).getDocumentElement(), true));
    }
}
