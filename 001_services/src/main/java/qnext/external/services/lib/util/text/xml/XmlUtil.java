package qnext.external.services.lib.util.text.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Building, writing and reading small DOM documents.
 */
public final class XmlUtil
{
	private XmlUtil()
	{
	}

	/**
	 * The root element of a new document.
	 */
	public static Element createRoot(String name)
	{
		try
		{
			// Each root gets a document of its own, and addChild creates children in the root's
			// document.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(name);
			doc.appendChild(root);
			return root;
		}
		catch(ParserConfigurationException e)
		{
			// Only thrown when no builder can be configured; it is wrapped so callers need not
			// declare it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new child element appended to the parent.
	 */
	public static Element addChild(Element parent, String name)
	{
		// The child is made by the parent's own document, because DOM refuses to append a node
		// from another document.
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * The document as XML text, without the XML declaration.
	 */
	public static String toXmlString(Document doc)
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without the declaration the text starts at the root element, so it can be embedded
			// in other XML.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// This does not change the returned characters, since the output goes to a
			// StringWriter.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch(TransformerException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The document of the XML text; null when the text is empty or not XML.
	 */
	public static Document parse(String xml)
	{
		// Blank text gives null at once, without parsing.
		if(null == xml || 0 == xml.trim().length())
		{
			return null;
		}
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Bad text gives null here, without the parser's report on the console.
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(xml)));
		}
		catch(Exception e)
		{
			// Every failure, I/O or parse, gives null, so callers cannot tell bad XML from empty
			// text.
			return null;
		}
	}
}
