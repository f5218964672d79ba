package qnext.external.services.util.io.file.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import qnext.external.services.logging.AppLogger;

/**
 * DOM helpers for XML files.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses the file; null when no parser can be made.
     */
    public static Document load(File file) throws SAXException, IOException {
        try {
            // Syntax and read errors reach the caller. Only a missing parser configuration gives
            // null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException e) {
            AppLogger.logException(e, AppLogger.LogLevel.ERROR);
            return null;
        }
    }

    public static String getAttribute(NamedNodeMap attributes, String name, String defaultValue) {
        // Null attributes, as non-element DOM nodes return, give the default as well.
        Node node = null == attributes ? null : attributes.getNamedItem(name);
        return null == node ? defaultValue : node.getNodeValue();
    }

    /**
     * Root element of a new document; null when no document can be made.
     */
    public static Element createDocument(String rootTag) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(rootTag);
            // The root is appended so that getOwnerDocument on the returned element reaches a
            // document with this root.
            document.appendChild(root);
            return root;
        } catch (ParserConfigurationException e) {
            AppLogger.logException(e, AppLogger.LogLevel.ERROR);
            return null;
        }
    }

    public static Element appendChild(Element parent, String tag) {
        // The child must come from the parent's own document; DOM refuses to append an element
        // made by another one.
        Element child = parent.getOwnerDocument().createElement(tag);
        parent.appendChild(child);
        return child;
    }

    /**
     * Writes the document as indented UTF-8; failures are logged.
     */
    public static void save(Document document, File file) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            AppLogger.logException(e, "Cannot save XML to " + file, AppLogger.LogLevel.ERROR);
        }
    }
}
