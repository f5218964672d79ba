package qnext.external.services.lib.external.util.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers for reading numbers and flags from text and attributes, and for building, reading and
 * writing DOM documents.
 */
public final class LongParser
{
	/**
	 * Never instantiated; every member is static.
	 */
	private LongParser()
	{
	}

	// -- Numbers and flags ----------------------------------------------------

	/**
	 * @return the decimal value of the text, or the default for null or text that is no number
	 */
	public static long parse(String text, long defaultValue)
	{
		return parseLong(text, defaultValue);
	}

	/**
	 * Text is trimmed first, so " 42 " gives 42. "4.2", the empty string and numbers past the long
	 * range give the default, because Long.parseLong throws for them.
	 */
	public static long parseLong(String text, long defaultValue)
	{
		if (null == text) {
			return defaultValue;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(NamedNodeMap attrs, String name, long defaultValue)
	{
		// A null map or a missing attribute gives the default.
		return parseLong(getAttributeValue(attrs, name, null), defaultValue);
	}

	public static int parseInt(String text, int defaultValue)
	{
		// The text is read as a long and then narrowed, so a number past the int range wraps
		// instead of giving the default. For example, "4294967297" gives 1.
		return (int) parseLong(text, defaultValue);
	}

	public static int parseInt(NamedNodeMap attrs, String name, int defaultValue)
	{
		return parseInt(getAttributeValue(attrs, name, null), defaultValue);
	}

	/**
	 * @return true for "true" and false for "false" (any case), else the default
	 */
	public static boolean parseBoolean(String text, boolean defaultValue)
	{
		if (null == text) {
			return defaultValue;
		}
		// Trimmed and compared ignoring case, so " TRUE " is true, while "yes" or "1" gives the
		// default.
		String value = text.trim();
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	// -- Attributes -----------------------------------------------------------

	public static String getAttributeValue(NamedNodeMap attrs, String name, String defaultValue)
	{
		if (null == attrs) {
			return defaultValue;
		}
		Node attr = attrs.getNamedItem(name);
		// An attribute that is present with an empty value gives the empty string, not the
		// default.
		return (null == attr) ? defaultValue : attr.getNodeValue();
	}

	public static String getAttributeOrDefault(NamedNodeMap attrs, String name, String defaultValue)
	{
		return getAttributeValue(attrs, name, defaultValue);
	}

	public static boolean getAttributeFlag(NamedNodeMap attrs, String name, boolean defaultValue)
	{
		return parseBoolean(getAttributeValue(attrs, name, null), defaultValue);
	}

	public static boolean getBooleanAttribute(NamedNodeMap attrs, String name, boolean defaultValue)
	{
		return getAttributeFlag(attrs, name, defaultValue);
	}

	/**
	 * Writes each entry of the map as an attribute named by the key, holding the value's text.
	 */
	public static void writeMap(Element element, Map map)
	{
		for (Iterator itr = map.entrySet().iterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			// Entries with a null key or value are skipped. Any other entry replaces an attribute
			// of the same name that is already set.
			if (null != entry.getKey() && null != entry.getValue()) {
				element.setAttribute(entry.getKey().toString(), entry.getValue().toString());
			}
		}
	}

	// -- Elements -------------------------------------------------------------

	/**
	 * @return a new document whose root element has the name
	 */
	public static Element createRoot(String name)
	{
		// Each call makes a new document. Elements from two calls belong to different documents,
		// and the DOM refuses to append one to the other without importing it first.
		Document document = newDocument();
		Element root = document.createElement(name);
		document.appendChild(root);
		return root;
	}

	/**
	 * Same as createRoot: the element is the root of a new document.
	 */
	public static Element createElement(String name)
	{
		return createRoot(name);
	}

	/**
	 * Same as createRoot: the element is the root of a new document.
	 */
	public static Element createDocumentElement(String name)
	{
		return createRoot(name);
	}

	/**
	 * Appends a new child element of the name to the parent.
	 */
	public static Element addChild(Element parent, String name)
	{
		// The child is made by the parent's own document, which lets it be appended there.
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static Element createChild(Element parent, String name)
	{
		return addChild(parent, name);
	}

	/**
	 * @return the first direct child element of the name, or null
	 */
	public static Element getChildElement(Element parent, String name)
	{
		if (null == parent) {
			return null;
		}
		for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
			// Only direct children are searched, and text and comment nodes are passed over. The
			// name must not be null.
			if (Node.ELEMENT_NODE == node.getNodeType() && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	public static Element getOrCreateChild(Element parent, String name)
	{
		Element child = getChildElement(parent, name);
		// The parent must not be null here, because addChild needs its document.
		return (null != child) ? child : addChild(parent, name);
	}

	/**
	 * @return the element itself when it has the name, else its first descendant of the name, else
	 * a new child of the name (the writers of a section call it on the root they write to); null
	 * for no element
	 */
	public static Element findElement(Element element, String name)
	{
		if (null == element) {
			return null;
		}
		if (name.equals(element.getNodeName())) {
			return element;
		}
		// The first match is the first descendant in document order. When no descendant has the
		// name, a child is added, so a look-up can change the tree.
		NodeList list = element.getElementsByTagName(name);
		return (list.getLength() > 0) ? (Element) list.item(0) : addChild(element, name);
	}

	/**
	 * @return the text of the node, or the default when it has none
	 */
	public static String getNodeText(Node node, String defaultValue)
	{
		if (null == node) {
			return defaultValue;
		}
		// For an element this is the text of all its descendants joined, including the text of
		// nested elements.
		String text = node.getTextContent();
		return (null == text) ? defaultValue : text;
	}

	/**
	 * @return the text of the first child element of the name, or null
	 */
	public static String getChildText(Node parent, String name)
	{
		// A null node or a node that is not an element gives null.
		if (!(parent instanceof Element)) {
			return null;
		}
		return getNodeText(getChildElement((Element) parent, name), null);
	}

	public static void setChildText(Element parent, String name, String text)
	{
		// Setting the text replaces all children of that element with one text node. A missing
		// child is created first.
		getOrCreateChild(parent, name).setTextContent(text);
	}

	// -- Documents ------------------------------------------------------------

	/**
	 * @return the document read from the text, or null when the text is not well-formed XML
	 */
	public static Document parse(String xml)
	{
		if (null == xml) {
			return null;
		}
		try {
			// A new factory is made for each call. Its default is not namespace-aware, so node
			// names keep their prefixes.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String serialize(Document document)
	{
		// Written without indentation.
		return serialize(document, false);
	}

	public static String serialize(Document document, boolean indent)
	{
		return toXmlString(document, indent);
	}

	/**
	 * @return the XML text of the document, or null when it cannot be written
	 */
	public static String toXmlString(Document document, boolean indent)
	{
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Since OMIT_XML_DECLARATION is not set, the text starts with an XML declaration.
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static Document newDocument()
	{
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// A builder is needed for every new root. Its failure is made unchecked so callers
			// need not catch it.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
