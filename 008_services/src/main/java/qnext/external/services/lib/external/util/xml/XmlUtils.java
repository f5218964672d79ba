package qnext.external.services.lib.external.util.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers: parse and print documents, add child elements, read texts and attributes with
 * defaults.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses the XML text; returns null when it is not well-formed.
     */
    public static Document parse(String xml) {
        try {
            // Any failure gives null, whether the text is malformed or the parser cannot be made.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a new document holding one root element of the name, and returns that element.
     */
    public static Element createRootElement(String name) {
        // Each call makes a new document. Add children with addElement so they belong to that
        // document; DOM refuses nodes from another document.
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(name);
            document.appendChild(root);
            return root;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static Element addElement(Element parent, String name) {
        // The parent's own document is used because a node can only be appended where it was
        // created.
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    public static Element addTextElement(Element parent, String name, String text) {
        Element child = addElement(parent, name);
        // A null text is written as an empty element, so reading it back gives "" and not null.
        child.appendChild(parent.getOwnerDocument().createTextNode(null == text ? "" : text));
        return child;
    }

    /**
     * Text of the node, or the default when the node holds none.
     */
    public static String getString(Node node, String defaultValue) {
        // For an element, getTextContent joins the text of all its descendants and is never null.
        // An empty element gives "", not the default. Only Document-like nodes give null.
        String text = node.getTextContent();
        return (null == text) ? defaultValue : text;
    }

    public static int getInt(Node node, int defaultValue) {
        try {
            // The text is trimmed first. A null node, an empty text, a non-number or an overflow
            // gives the default. " 42 " gives 42; "4.2" gives the default.
            return Integer.parseInt(node.getTextContent().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Node node, boolean defaultValue) {
        String text = node.getTextContent();
        // The node must not be null. A blank text gives the default. Otherwise only "true", in any
        // case, is true: "yes" or "1" give false, not the default.
        return (null == text || 0 == text.trim().length()) ? defaultValue : Boolean.valueOf(text.trim())
            .booleanValue();
    }

    /**
     * Value of the attribute, or the default when the attribute is absent.
     */
    public static Object getAttribute(NamedNodeMap attributes, String name, Object defaultValue) {
        // A null map counts as having no attributes.
        Node attribute = (null == attributes) ? null : attributes.getNamedItem(name);
        return (null == attribute) ? defaultValue : attribute.getNodeValue();
    }

    public static String getStringAttribute(NamedNodeMap attributes, String name, String defaultValue) {
        return (String) getAttribute(attributes, name, defaultValue);
    }

    public static boolean getBooleanAttribute(NamedNodeMap attributes, String name, boolean defaultValue) {
        String value = getStringAttribute(attributes, name, null);
        // Only "true", in any case, is true. Any other present value is false.
        return (null == value) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static int getIntAttribute(NamedNodeMap attributes, String name, int defaultValue) {
        try {
            // An absent attribute makes trim throw, so absent, blank and non-number values all
            // give the default.
            return Integer.parseInt(getStringAttribute(attributes, name, null).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Prints the document as indented XML text.
     */
    public static String toXmlString(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The transformer also writes an XML declaration, since it is not turned off.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Adds a version element of the name to the root, holding the format version "1".
     */
    public static void stampVersion(Element root, String name) {
        // The version is written as text, so getInt reads it back as 1.
        addTextElement(root, name, "1");
    }
}
