package qnext.external.services.irc.qnext.gui.qnext.config;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.access.ReadOnlyCapable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * One section of the IRC configuration: named values kept as the attributes of one element. A
 * read-only section ignores changes.
 */
public abstract class ConfigSection implements ReadOnlyCapable {

    private final String tagName;

    /**
     * A TreeMap, so writeXml visits the names in sorted order.
     */
    private final Map values = new TreeMap();

    private boolean readOnly;

    protected ConfigSection(String tagName) {
        this.tagName = tagName;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String get(String name) {
        return (String) values.get(name);
    }

    public void set(String name, String value) {
        // A read-only section drops the change silently, and get keeps returning the old value.
        if (false == readOnly) values.put(name, value);
    }

    /**
     * Reads the values from the section's element under the root; keeps them when there is none.
     */
    public void readXml(Element root) {
        NodeList sections = root.getElementsByTagName(tagName);
        // Only exactly one matching element is read. With zero or several, the current values stay
        // untouched.
        if (1 != sections.getLength()) return;
        // Clearing first means names missing from the element are dropped, not kept.
        values.clear();
        NamedNodeMap attributes = sections.item(0).getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }

    public void writeXml(Element root) {
        Element section = XmlUtils.addElement(root, tagName);
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            section.setAttribute((String) entry.getKey(), (String) entry.getValue());
        }
    }
}
