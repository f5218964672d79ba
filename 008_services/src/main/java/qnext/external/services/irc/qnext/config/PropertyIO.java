/*
 * Converts a Settings object to and from XML made of property elements with name and value
 * attributes under an IRCProperties section. Loading finds that section, either the element passed
 * or its single descendant of that name, and hands each complete pair to Settings.setValue. Saving
 * walks the default keys of the settings and of each child PropertyGroup, keeps those whose
 * ExportMode allows the requested mode, and appends one element for each non-null value.
 * toXmlString and saveToFile first build a fresh document through toXmlDocument, then serialize
 * it.
 */
package qnext.external.services.irc.qnext.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Static methods reading and writing name and value pairs of properties as XML.
 * Example file contents:
 * <pre>
 * &lt;IRCProperties&gt;
 * &lt;property name="multiserver" value="true" /&gt;
 * &lt;property name="Someparam" value="Somevalue" /&gt;
 * &lt;/IRCProperties&gt;
 * </pre>
 *
 * @see #toXmlString encoding
 * @see #loadProperties Loading method on top level
 *
 */
public final class PropertyIO {

    private final static boolean debug = false;

	/**
     * Private constructor; the class has only static utility methods.
     * */
    private PropertyIO() {}

    /**
     * Set properties getting them from XML file.
     */
    public static void loadProperties(Settings target, Element element) {
        Element section = element;
        String tagName = element.getNodeName();
        // When the element is not itself the section, exactly one IRCProperties element must exist
        // below it; with zero or several, a warning is reported and the method returns without
        // touching target.
        if ( false == "IRCProperties".equalsIgnoreCase(tagName)) {
            NodeList sections = element.getElementsByTagName( "IRCProperties" );
            if ( sections.getLength() != 1 || false == sections.item( 0 ) instanceof Element ) {
                ErrorReporter.report( "Invalid properties tag:" + tagName, ErrorReporter.ErrorLevel.WARNING, true );
                return;
            }
            section = (Element)sections.item(0);
        }

        // get params
        NodeList list = section.getElementsByTagName("property");
        int len = list.getLength();

        // Only property elements carrying both attributes are applied, and a missing attribute
        // skips that element silently; a repeated name is passed to setValue again, in document
        // order.
        for(int i = 0; i < len; i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nodeAttrs = node.getAttributes();

                String name = (String)XmlUtils.getAttribute(nodeAttrs, "name", null);
                String value = (String)XmlUtils.getAttribute(nodeAttrs, "value", null);

                if (name != null && value != null) {
                    target.setValue(name, value);
                }
            }
        }
    }

    /**
    * Serialize each property allowed by the mode into the XML element. */
    public static void saveProperties(Settings source, Element element, PropertyIO.ExportMode mode) {
        // New property elements are created by the document that owns the target element, because
        // DOM allows appending only nodes from the same document.
        Document rootElement = element.getOwnerDocument();

        // Only names that have a default are written, so a value stored under a name without a
        // default never reaches the XML.
        Iterator propertyNameIterator = source.getDefaults().keys();
        while (propertyNameIterator.hasNext()) {
            // skip properties not exported in this mode or without a value
            try {
                // Each property has its own try block, so a failure on one name is reported as a
                // warning and the remaining names are still written.
                String propertyName = (String)propertyNameIterator.next();
                if ( false == source.getDefaults().exportModeOf(propertyName).allows(mode) )
                    continue;
                String value = source.getString(propertyName);
                if (null == value)
                    continue;

                Element property = rootElement.createElement("property");
                property.setAttribute("name", propertyName);
                property.setAttribute("value", value);
                
                element.appendChild(property);
            } catch (Throwable t) {
				ErrorReporter.report( t, ErrorReporter.ErrorLevel.WARNING );
            }
        }
        Enumeration children = source.getChildren().elements();
        while (children.hasMoreElements()) {
            PropertyGroup child = (PropertyGroup) children.nextElement();
            ParamSet defChild = child.getDefaults();
            Iterator childPropertyNameIterator = defChild.keys();
            while (childPropertyNameIterator.hasNext()) {
                try {
                    String propertyName = (String)childPropertyNameIterator.next();
                    // The export mode is looked up with the bare name in the child's defaults, but
                    // the value is read from source under the prefixed name; a child with prefix P
                    // and default key host is written as P followed by host.
                    ExportMode exportMode = defChild.exportModeOf(propertyName);
                    propertyName = child.getPrefix() + propertyName;
                    if (false == exportMode.allows(mode))
                        continue;
                    String value = source.getString(propertyName);
                    if (null == value)
                        continue;
                    
                    Element property = rootElement.createElement("property");
                    property.setAttribute("name", propertyName);
                    property.setAttribute("value", value);
                    element.appendChild(property);
                } catch (Throwable t) {
                    ErrorReporter.report( t, ErrorReporter.ErrorLevel.WARNING );
                }
            }
        }
    }

    /** Returns a string containing the XML representation of properties.
      */
    public static String toXmlString( Settings settings, ExportMode mode ) {
        // The root is always IRCProperties, so loadProperties accepts the parsed output directly,
        // without searching for a descendant.
        return XmlUtils.toXmlString(toXmlDocument(settings, mode));
    }
    
    /** Writes the properties into a single XML file. */
    public static void saveToFile( Settings settings, File destination, ExportMode mode ) {
         FileUtils.writeText( PropertyIO.toXmlString( settings, mode ), destination, false );
    }
    
    private static Document toXmlDocument(Settings settings, ExportMode mode) {
        Element element = XmlUtils.createRootElement( "IRCProperties" );
        saveProperties( settings, element, mode );
        return element.getOwnerDocument();
    }

    /**
      * Export level deciding which properties are written. */
    public static final class ExportMode {
        private ExportMode( String name, int level, boolean exactLevel ){
            this.name = name;
            this.level = level;
            this.exactLevel = exactLevel;
        }
        private ExportMode( String name, int level ) {
            this( name, level, false );
        }
        
        /**
         * Here this is the property's mode and what is the requested export mode. NEVER on either
         * side always refuses. Otherwise CONFIG.allows(CLIENT) gives 0 <= 1, true, while
         * CLIENT.allows(CONFIG) gives 1 <= 0, false. CONFIG_ONLY compares levels exactly, so it
         * passes for CONFIG (0 == 0) but not for CLIENT (0 == 1). An export with CLIENT thus
         * writes CONFIG and CLIENT properties, and an export with CONFIG writes CONFIG and
         * CONFIG_ONLY ones.
         */
        public boolean allows( ExportMode what ) {
            if(this == NEVER || what == NEVER )
                return false;
            else if( exactLevel )
                return this.level == what.level;
            else
                return this.level <= what.level;
        }
        
        @Override
        public String toString(){
            return "KIRCParamsSaver.Mode - export mode is " + name;
        }

        /**
         * NEVER is refused by identity in allows, so its level never enters a comparison.
         */
        public static final ExportMode NEVER = new ExportMode( "NEVER", -1000 );
        public static final ExportMode CONFIG_ONLY = new ExportMode( "CONFIG_ONLY", 0, true );
        public static final ExportMode CONFIG = new ExportMode( "CONFIG", 0 );
        public static final ExportMode CLIENT = new ExportMode( "CLIENT", 1 );

        private final String name;
        private final int level;
        private final boolean exactLevel;
    }
}
