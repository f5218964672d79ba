package qnext.external.services.lib.external.util.xml;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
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

import qnext.external.services.logging.DebugLog;

/**
 * DOM helpers: parse XML from a file or a string, build a document, read attributes with
 * defaults and write a document back to text.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * A new factory per call, so no parser state is shared between threads.
     */
    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        // Any document with a DOCTYPE is rejected, so no DTD or outside entity is read; the parse
        // methods then return null. A parser that lacks this feature fails here, and every method
        // of the class fails with it.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    /** The document of the file, or null when it cannot be read. */
    public static Document parseFile(File file) {
        try {
            return builder().parse(file);
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.Level.WARNING);
            return null;
        }
    }

    /** The document of the text, or null when it is not XML. */
    public static Document parseString(String text) {
        try {
            return builder().parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.Level.WARNING);
            return null;
        }
    }

    /** A new document with a root element of the name; the root is returned. */
    public static Element createRoot(String name) {
        try {
            Document doc = builder().newDocument();
            Element root = doc.createElement(name);
            doc.appendChild(root);
            return root;
        } catch (Exception e) {
            // Unlike the other methods, failure here throws instead of returning null.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Null when the document cannot be written.
     */
    public static String serialize(Document doc) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // No XML declaration is written; encoding and indentation stay at the transformer
            // defaults.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.Level.WARNING);
            return null;
        }
    }

    public static String getString(NamedNodeMap attributes, String name, String defaultValue) {
        Node node = (null == attributes) ? null : attributes.getNamedItem(name);
        // An absent attribute or null attributes give the default; a present but empty one gives
        // "".
        return (null == node) ? defaultValue : node.getNodeValue();
    }

    public static boolean getBoolean(NamedNodeMap attributes, String name, boolean defaultValue) {
        String value = getString(attributes, name, null);
        // Only "true" in any case gives true; any other present value, "yes" or "1" too, gives
        // false, not the default.
        return (null == value) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
