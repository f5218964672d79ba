package qnext.external.services.util.xml.dom.helper;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

import qnext.external.services.util.io.file.xml.XmlUtils;

/**
 * DOM helpers for XML held in strings.
 */
public final class XmlHelper {

    private XmlHelper() {
    }

    /**
     * Parses the text; throws IllegalArgumentException when it is no XML.
     */
    public static Document parse(String xml) {
        try {
            // The text is read as characters, so any encoding named in its declaration plays no
            // part in decoding.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Parser setup, syntax and read errors all turn into this one unchecked exception.
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    public static String getAttribute(NamedNodeMap attributes, String name, String defaultValue) {
        return XmlUtils.getAttribute(attributes, name, defaultValue);
    }

    public static Element createRootElement(String tag) {
        // Gives the root element, not the document, and null when no document builder can be made.
        return XmlUtils.createDocument(tag);
    }

    public static String serialize(Document document) {
        try {
            StringWriter out = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // No output properties are set, so indentation and encoding are the transformer's
            // defaults, unlike XmlUtils.save.
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write XML: " + e.getMessage(), e);
        }
    }
}
