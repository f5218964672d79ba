package qnext.external.services.irc.qnext.config;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.server.ServerList;
import qnext.external.services.irc.qnext.config.multiserver.MultiServerList;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * A set of settings loaded from files or configuration strings.
 */
public class Settings implements PropertyGroup, XmlSerializable {

    /* Values stored locally, keyed by lower-case name */
    protected HashMap values;

    /* Child property groups whose prefixes are tried on lookup */
    protected Vector children;

    private MultiServerList serverList;

    private PropertyIO.ExportMode defaultType = PropertyIO.ExportMode.CONFIG;

    /* Defaults defined by DefaultSettings */
    protected ParamSet defaults;

    protected Settings() {
        values = new HashMap();
        children = new Vector();

        serverList = new MultiServerList();
    }

    /**
     * New settings from configuration string
     */
    public Settings(String configString) {
        this();
        parse(configString);
    }

    public Settings(File XMLFile) {
        this();

        try {
            // get entire contents of a file into a string
            String XMLString = FileUtils.readFile(XMLFile, false);
            parse(XMLString);
        } catch (IOException e) {
            ErrorReporter.report(e, ErrorReporter.ErrorLevel.ERROR);
        }
    }

    private void parse(String configString) {
        // NULL pointer, bail
        if (configString == null) {
            ErrorReporter.report("Null pointer configuration string",
                    ErrorReporter.ErrorLevel.ERROR, true);
            return;
        }

        // -------------------------------
        // Load from a XML string
        // -------------------------------
        Document doc;

        doc = XmlUtils.parse(configString);
        if (null != doc) {
            this.readXml(doc.getDocumentElement());
        }
    }

    /**
     * Returns the value set associated with a key, and will try to return
     * values which are prefixed by automatic prefixes.
     */
    public String getString(String key) {
        // Keys are stored lower-cased by setValue, so lookups must lower-case too; "Nick" and
        // "nick" name the same entry.
        String existing = key.toLowerCase();
        String result = (String) values.get(existing);
        if (result == null) {
            Enumeration e = children.elements();

            for (; e.hasMoreElements(); ) {
                PropertyGroup child = (PropertyGroup) e.nextElement();

                String prefix = child.getPrefix();
                // Child prefixes are applied to this group's own map, not the child's; the first
                // child whose prefix plus key is present wins, so order of addChild matters.
                result = (String) values.get(prefix + existing);

                if (result != null) {
                    break;
                }
            }
        }
        // Null when neither the plain key nor any prefixed form is set.
        return result;
    }

    /**
     * Returns the default value of a key as a string, looked up in this group's
     * defaults and then in those of the children.  Possible types are String, Integer, Boolean.
     */
    public String getText(String existing) {
        existing = existing.toLowerCase();
        Object valObj = null;
        try {
            // A lookup that throws IllegalArgumentException moves on to the children's defaults,
            // and the first child that does not throw supplies the value, even when that value is
            // null.
            valObj = getDefaults().get(existing.toLowerCase());
        } catch (IllegalArgumentException e) {
            Enumeration en = children.elements();
            while (en.hasMoreElements()) {
                try {
                    valObj = ((PropertyGroup) en.nextElement()).getDefaults().get(existing);
                    break;
                } catch (IllegalArgumentException illegalArgumentException) {}
            }
        }
        // Integer and Boolean defaults are appended to the empty string, so 6667 becomes "6667"
        // and Boolean.FALSE becomes "false".
        String val = "";
        if (null == valObj) {
            // A key with no default yields null; an unknown value type yields the empty string
            // after reporting.
            return null;
        }
        try {
            if (valObj instanceof Integer) {
                val += ((Integer) valObj).intValue();
            } else if (valObj instanceof Boolean) {
                val += ((Boolean) valObj).booleanValue();
            } else if (valObj instanceof String) {
                val = (String) valObj;
            } else {
                ErrorReporter.report("Unknow object type: " + valObj.getClass(),
                        ErrorReporter.ErrorLevel.ERROR, false);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, ErrorReporter.ErrorLevel.ERROR);
        }

        return val;
    }

    /**
     * The value of the key read as a boolean: true only for "true", in any case.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(getString(key)).booleanValue();
    }

    public void setValue(String key, String value) {
        // Null values and null or empty keys are ignored silently, so a value can never be cleared
        // through this method.
        if ((value == null) || (key == null) || (key.length() <= 0))
            return;

        key = key.toLowerCase();
        values.put(key, value);
    }

    /**
     * Adds a child property group.
     */
    public void addChild(PropertyGroup child) {
        children.add(child);
    }

    public void removeChild(PropertyGroup child) {
        children.remove(child);
    }

    public Vector getChildren() {
        return children;
    }

    public void setDefaultType(PropertyIO.ExportMode type) {
        defaultType = type;
    }

    public void readXml(Element root) {
        PropertyIO.loadProperties(this, root);
        // Properties and the server list are read from the same root element, so both live side by
        // side in one document.
        serverList.readXml(root);
    }

    public void writeXml(Element root) {
        PropertyIO.saveProperties(this, root, defaultType);
        // Writes in the same order as readXml reads, properties first, then the server list.
        serverList.writeXml(root);
    }

    public String getTypeString() {
        return PropertyIO.toXmlString(this, defaultType);
    }

    /**
     * Returns a String representation of this object.
     */
    @Override
    public String toString() {
        return ErrorReporter.dump("", values, 0);
    }

    public ParamSet getDefaults() {
        // Defaults are created on first use, so subclasses may set their own before this runs.
        if (defaults == null) {
            defaults = new DefaultSettings();
        }
        return defaults;
    }

    public String getPrefix() {
        // The empty prefix means this group's own keys are looked up unchanged.
        return "";
    }

    public void setServerList(ServerList serverList) {
        // Replaces the held list object rather than copying its entries into the current one.
        this.serverList.setServers(serverList);
    }

    public ServerList getServerList() {
        return serverList.getServers();
    }
}
