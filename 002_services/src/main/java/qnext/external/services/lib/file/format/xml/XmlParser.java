package qnext.external.services.lib.file.format.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a DOM document.
 */
public class XmlParser {

	/**
	 * @return the document of the text; a text that is not XML throws IllegalArgumentException
	 */
	public static Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Every failure, configuration included, becomes an unchecked IllegalArgumentException
			// carrying the cause's message.
			throw new IllegalArgumentException("Not XML: " + e.getMessage());
		}
	}

	/**
	 * @return the text content of the node, or the default when it has none
	 */
	public static String getText(Node node, String defaultText) {
		// A null node and a node with null text both give the default.
		String text = (null == node) ? null : node.getTextContent();
		return (null == text) ? defaultText : text;
	}
}
