package qnext.external.services.base.xml.dom.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qnext.external.services.common.xml.dom.util.ElementHandler;
import qnext.external.services.core.data.util.xml.XmlSerializable;

/**
 * DOM helpers: parsing, writing, and reading or adding child elements.
 */
public final class XmlUtil
{
  private XmlUtil()
  {
  }

  //----------------------------------------------------------------------------------------------
  // Documents
  //----------------------------------------------------------------------------------------------

  /** The document of the text; IllegalArgumentException when it is not well-formed XML. */
  public static Document parse(final String xml)
  {
    try
    {
      // A new factory is made for each call. With its defaults it is not namespace aware.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
          new InputSource(new StringReader(xml)));
    }
    catch (final Exception exc)
    {
      // Parser and I/O failures alike become IllegalArgumentException, keeping the cause.
      throw new IllegalArgumentException("Invalid XML: " + exc.getMessage(), exc);
    }
  }

  /**
   * Same as parse.
   */
  public static Document parseXml(final String xml)
  {
    return parse(xml);
  }

  /**
   * Same as parse.
   */
  public static Document parseDocument(final String xml)
  {
    return parse(xml);
  }

  /** Root element of a new empty document. */
  public static Element createRootElement(final String tag)
  {
    try
    {
      final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      final Element root = doc.createElement(tag);
      doc.appendChild(root);
      return root;
    }
    catch (final Exception exc)
    {
      // The cause appears only in the message text and is not chained.
      throw new IllegalStateException("No XML parser: " + exc);
    }
  }

  public static String toXmlString(final Document doc)
  {
    try
    {
      final Transformer t = TransformerFactory.newInstance().newTransformer();
      // The output has no XML declaration and no indenting is asked for.
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      final StringWriter out = new StringWriter();
      t.transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
    }
    catch (final Exception exc)
    {
      throw new IllegalStateException("Cannot write XML: " + exc);
    }
  }

  /**
   * Same as toXmlString.
   */
  public static String toXml(final Document doc)
  {
    return toXmlString(doc);
  }

  //----------------------------------------------------------------------------------------------
  // Reading
  //----------------------------------------------------------------------------------------------

  /** Text content of the node, or the default when the node is null. */
  public static String getText(final Node node, final String defaultValue)
  {
    // For an element this is the text of all its descendants joined.
    return (null == node) ? defaultValue : node.getTextContent();
  }

  public static int getInt(final Node node, final int defaultValue)
  {
    try
    {
      // A missing node, blank text or a non-number gives the default; " 42 " gives 42.
      return Integer.parseInt(getText(node, "").trim());
    }
    catch (final NumberFormatException exc)
    {
      return defaultValue;
    }
  }

  /**
   * Same as getInt.
   */
  public static int getIntValue(final Node node, final int defaultValue)
  {
    return getInt(node, defaultValue);
  }

  public static boolean getBoolean(final Node node, final boolean defaultValue)
  {
    final String text = getText(node, "").trim();
    // Only "true", in any case, gives true. Any other non-empty text such as "yes" gives false,
    // not the default.
    return (0 == text.length()) ? defaultValue : Boolean.valueOf(text).booleanValue();
  }

  /** First child element of that name (any case), or null. */
  public static Node findChild(final Node node, final String name)
  {
    // Only direct children are searched, not deeper descendants.
    final NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      final Node child = list.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(name))
      {
        return child;
      }
    }
    return null;
  }

  /**
   * Hands each child element named <code>tag</code> to the handler; the children are looked for
   * under the child <code>listTag</code> when one is named.
   */
  public static void readElements(final Element parent, final String listTag, final String tag,
                                  final ElementHandler handler)
  {
    // A missing list element means the handler is never called. Tags are matched ignoring case.
    final Node container = (null == listTag) ? parent : findChild(parent, listTag);
    if (null == container)
    {
      return;
    }
    final NodeList list = container.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      final Node child = list.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(tag))
      {
        handler.handle((Element) child);
      }
    }
  }

  //----------------------------------------------------------------------------------------------
  // Writing
  //----------------------------------------------------------------------------------------------

  /** New child element of that tag with the text, if any. */
  public static Element createChildElement(final Document doc, final Element parent, final String tag,
                                           final String text)
  {
    // With doc null the parent's owner document is used. A null text leaves the element with no
    // text node.
    final Document owner = (null == doc) ? parent.getOwnerDocument() : doc;
    final Element child = owner.createElement(tag);
    if (null != text)
    {
      child.appendChild(owner.createTextNode(text));
    }
    parent.appendChild(child);
    return child;
  }

  public static Element addTextElement(final Element parent, final String tag, final String text)
  {
    // A null text still gets an empty text node, unlike createChildElement.
    return createChildElement(null, parent, tag, (null == text) ? "" : text);
  }

  public static Element appendTextElement(final Element parent, final String tag, final String text)
  {
    return addTextElement(parent, tag, text);
  }

  public static Element appendElement(final Element parent, final String tag, final String text)
  {
    return addTextElement(parent, tag, text);
  }

  /** Child element of that tag holding what the object writes. */
  public static Element appendElement(final Element parent, final String tag, final XmlSerializable value)
  {
    // A null value leaves the element empty.
    final Element child = createChildElement(null, parent, tag, null);
    if (null != value)
    {
      value.writeXml(child);
    }
    return child;
  }

  public static Element addWritable(final Element parent, final String tag, final XmlWritable value)
  {
    final Element child = createChildElement(null, parent, tag, null);
    // The value must not be null here.
    value.toXML(child);
    return child;
  }

  /** List element holding one item element for each object of the collection. */
  public static Element appendList(final Element parent, final Collection items, final String listTag,
                                   final String itemTag)
  {
    final Element list = createChildElement(null, parent, listTag, null);
    for (final Iterator it = items.iterator(); it.hasNext();)
    {
      // Items are written in the collection's iteration order.
      writeValue(createChildElement(null, list, itemTag, null), it.next());
    }
    return list;
  }

  /**
   * One element <code>tag</code> per map entry, holding the key as text under <code>keyTag</code>
   * and the value under <code>valueTag</code>; all in a child <code>listTag</code> when one is named.
   * With <code>keyAsAttribute</code> the key is an attribute of the entry element instead.
   */
  public static void writeElements(final Element parent, final Map map, final String listTag,
                                   final String tag, final String keyTag, final String valueTag,
                                   final boolean keyAsAttribute)
  {
    // Entries follow the map's iteration order. A null key is written as the text "null".
    final Element container = (null == listTag) ? parent : createChildElement(null, parent, listTag, null);
    for (final Iterator it = map.entrySet().iterator(); it.hasNext();)
    {
      final Map.Entry entry = (Map.Entry) it.next();
      final Element item = createChildElement(null, container, tag, null);
      if (keyAsAttribute)
      {
        item.setAttribute(keyTag, String.valueOf(entry.getKey()));
      }
      else
      {
        addTextElement(item, keyTag, String.valueOf(entry.getKey()));
      }
      writeValue(createChildElement(null, item, valueTag, null), entry.getValue());
    }
  }

  /**
   * The first matching interface wins, in this order. Anything else is written as text, and a null
   * value as "null".
   */
  private static void writeValue(final Element element, final Object value)
  {
    if (value instanceof XmlSerializable)
    {
      ((XmlSerializable) value).writeXml(element);
    }
    else if (value instanceof qnext.external.services.core.data.xml.util.XmlSerializable)
    {
      ((qnext.external.services.core.data.xml.util.XmlSerializable) value).writeToXml(element);
    }
    else if (value instanceof XmlWritable)
    {
      ((XmlWritable) value).toXML(element);
    }
    else
    {
      element.appendChild(element.getOwnerDocument().createTextNode(String.valueOf(value)));
    }
  }
}
