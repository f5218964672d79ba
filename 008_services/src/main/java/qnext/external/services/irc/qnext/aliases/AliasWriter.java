package qnext.external.services.irc.qnext.aliases;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.qnext.commands.AliasPair;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/** User-defined aliases serialization.
 * @see AliasReader the other way round
 */
public final class AliasWriter {

	/**
	 * Private constructor; the class has only static utility methods.
	 * */
	private AliasWriter() {}

	/** Returns a string containing the XML representation of the aliases.
	 */
	public static final String aliasesToXmlString( String[] aliases ) {
		return XmlUtils.toXmlString( appendAliasArray( aliases, null ).getOwnerDocument() );	
	}
	/** Writes aliases array into a single XML file. */
	public static final void saveAliasArray( String[] aliases, File top ) {
		FileUtils.writeText( aliasesToXmlString( aliases ), top, false );
	}

	/** Returns a string containing the XML representation of the aliases.
      */
	public static final String aliasesToXmlString( Iterator aliases ) {
		return XmlUtils.toXmlString( appendAliasIterator( aliases, null ).getOwnerDocument() );
	}
	/** Writes aliases into a single XML file. */
	public static final void saveAliasIterator( Iterator aliases, File top ) {
		FileUtils.writeText( aliasesToXmlString( aliases ), top, false );
	}

	/**
	 * Appends one alias element per non-empty string ("command match") under an
	 * aliases section of the element passed, or under a new root aliases element when null.
	 * @return the element passed, or the new root element
	 */
	public static final Element appendAliasArray( String[] aliases, Element element ) {
		// add my own stuff to it
		Element section = null;
		// With no element a new document is created whose root is the aliases tag itself, so
		// section and element are the same node and no nested section is added.
		if ( element == null ) {
			section = element = XmlUtils.createRootElement( "IRCAliases" );
		}
		Document document = element.getOwnerDocument();
		// With an element passed, a new aliases section is always appended, even if one already
		// exists; AliasReader then rejects the parent for holding more than one.
		if ( section == null ) {
			section = document.createElement( "IRCAliases" );
			element.appendChild( section );
		}
		for ( int i = 0; i < aliases.length; i++ )
			try {
				String aliasString = aliases[ i ];
				// Null and empty strings are skipped, so they do not produce an alias with an
				// empty command.
				if ( aliasString == null || aliasString.length() == 0 ) continue;
				String command;
				String match;
				// Only the first space splits; "ns identify a b" gives command "ns" and match
				// "identify a b". A string without a space gets an empty match.
				int spacePos = aliasString.indexOf( ' ' );
				if ( spacePos == -1 ) {
					command = aliasString;
					match = "";
				} else {
					command = aliasString.substring( 0, spacePos );
					match = aliasString.substring( spacePos + 1 );
				}
				Element alias = document.createElement( "alias" );
				alias.setAttribute( "command", command );
				alias.setAttribute( "match", match );
				section.appendChild( alias );
			} catch ( Throwable t ) {
				ErrorReporter.report( t, ErrorReporter.ErrorLevel.ERROR );
			}
		return element;
	}

	/**
     * Appends one alias element per alias pair under an aliases section of the element
     * passed, or under a new root aliases element when null.
     * @return the element passed, or the new root element
     */
	public static final Element appendAliasIterator( Iterator aliases, Element element ) {
		// Unlike the array variant, one failure ends the whole loop; aliases already appended
		// stay.
		try {
			// add my own stuff to it
			Element section = null;
			if ( element == null ) {
				section = element = XmlUtils.createRootElement( "IRCAliases" );
			}
			Document document = element.getOwnerDocument();
			if ( section == null ) {
				section = document.createElement( "IRCAliases" );
				element.appendChild( section );
			}
			// A null iterator still yields an empty aliases section.
			if ( aliases == null ) return element;
			while ( aliases.hasNext() ) {
				// Every item must be an AliasPair; anything else throws ClassCastException, which
				// is reported below.
				AliasPair aliasPair = (AliasPair)aliases.next();
				String command = aliasPair.getCommand();
				String match = aliasPair.getMatch();
				Element alias = document.createElement( "alias" );
				alias.setAttribute( "command", command );
				alias.setAttribute( "match", match );
				section.appendChild( alias );
			}
		} catch ( Exception t ) {
			ErrorReporter.report( t, ErrorReporter.ErrorLevel.ERROR );		}
		return element;
	}
}
