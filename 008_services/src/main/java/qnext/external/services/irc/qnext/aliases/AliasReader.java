package qnext.external.services.irc.qnext.aliases;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Reads file with IRC aliases from file and constructs the map.
 * 
 * @see AliasWriter where this is written.
 */
public class AliasReader {
	private AliasReader() {
	}

	/**
	 * Read single XML file to map from command (as string key) to match (as string value).
	 * @return the map, or null if the file could not be read or parsed.
	 */
	public static Map readAliasFile( File aliasFile ) {
		Map result = null;
		try {
			// An unreadable file is reported and yields null rather than an exception.
			result = readAliasXml( FileUtils.readFile( aliasFile, false ) );
		} catch ( IOException e ) {
			ErrorReporter.report( e, ErrorReporter.ErrorLevel.ERROR );
		}
		return result;
	}
	/** Create map from string representation */
	public static Map readAliasXml( String xmlString ) {
		Map result = null;
		Document doc = null;

		try {
			// Parse failures are caught below and give null, as does a null document.
			doc = XmlUtils.parse( xmlString );
			if ( null != doc )
				result = readAliases( doc.getDocumentElement() );
		} catch ( Exception e ) {
			ErrorReporter.report( e, ErrorReporter.ErrorLevel.ERROR );
		}

		return result;
	}

	/**
	 * Get aliases definitions from XML. Arranges these definitions into
	 * {@link java.util.Map Map}. Will use command name as a key and
	 * alias name as a value for a new map. Returns constructed map.
	 *
	 * @see AliasWriter#appendAliasIterator(java.util.Iterator, Element)
	 * @param element aliases tag, or an element holding exactly one aliases tag.
	 * @return the map, or null if no single aliases tag was found
	 */
	public static Map readAliases( Element element ) {
		Map target = new HashMap();
		Element section = element;
		String tagName = element.getNodeName();
		// The passed element is used directly only when it is the aliases tag itself; otherwise
		// exactly one nested aliases tag must exist, so zero or two or more give null.
		if ( false == "IRCAliases".equalsIgnoreCase( tagName ) ) {
			NodeList sections = element.getElementsByTagName( "IRCAliases" );
			if ( sections.getLength() != 1 || false == sections.item( 0 ) instanceof Element ) {
				ErrorReporter.report( "Invalid aliases tag:" + tagName, ErrorReporter.ErrorLevel.WARNING, false );
				return null;
			}
			section = (Element)sections.item( 0 );
		}

		NodeList list = section.getElementsByTagName( "alias" );
		int len = list.getLength();
		for ( int i = 0; i < len; i++ ) {
			Node node = list.item( i );
			// getElementsByTagName returns only elements, so this check never skips in practice
			// but guards the cast of attributes.
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				NamedNodeMap nodeAttrs = node.getAttributes();

				String key = (String)XmlUtils.getAttribute( nodeAttrs, "command", null );
				String value = (String)XmlUtils.getAttribute( nodeAttrs, "match", null );

				// Aliases missing either attribute are dropped; a repeated command keeps the last
				// match read.
				if ( key != null && value != null ) {
					target.put( key, value );
				}
			}
		}
		// An aliases tag with no usable alias elements gives an empty map, not null.
		return target;
	}
}
