package qnext.external.services.lib.data.resource2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Describable;
import qnext.external.services.lib.data.util.EnumerationUtil;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * Property set backed by a map.
 */
public class PropertyMap
    implements PropertySet, Cloneable, Describable {
    //---------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------
    private transient Map map;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    public PropertyMap() {
        this(null);
    }

    /**
     *
     * @param map backing map, a new one is created if null
     */
    public PropertyMap(final Map map) {
        // The given map is used directly, not copied, so changes made by either holder are visible
        // to the other.
        this.map = null == map ? new HashMap() : map;
    }

    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------

    public final Object get(Object key) {
        return this.map.get(key);
    }

    public Enumeration keys() {
        return EnumerationUtil.enumerate(map.keySet());
    }

    public final int size() {
        return this.map.size();
    }

    /**
     *
     * @param properties set to compare with
     * @return true if both sets have the same keys
     */
    public boolean sameKeys(final PropertySet properties) {
        if (null == properties) {
            return false;
        }

        // Only another PropertyMap can be compared; any other PropertySet is logged and yields
        // false.
        if (properties instanceof PropertyMap) {
            PropertyMap set = (PropertyMap)properties;

            // map is never null after construction; these checks only matter if a subclass clears
            // it.
            if (null == this.map) {
                return null == set.map;
            } else if (null == set.map) {
                return false;
            }

            return this.map.keySet().equals(set.map.keySet());
        } else {
            Debug.printMessage("Not implemented", Debug.ErrorLevel.INFO, true);
        }

        return false;
    }

    /**
     *
     * @param properties set to check against
     * @return true if every non-null value of this set matches in the given set
     */
    public boolean containsAll(final PropertySet properties) {
        // This map's entries are the required ones. A null value here acts as a wildcard, and keys
        // only in properties are ignored.
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();

            if (false == matchesEntry(properties, entry.getKey(),
                    entry.getValue())) {
                return false;
            }
        }

        return true;
    }

    protected final Set entrySet() {
        return this.map.entrySet();
    }

    /**
     *
     * @param properties set to look the key up in
     * @param key property key
     * @param expected expected value, null matches anything
     * @return true if the value matches, strings ignoring case
     */
    protected boolean matchesEntry(final PropertySet properties, Object key, Object expected) {
        if (expected == null) {
            return true;
        }

        Object actual = properties.get(key);

        if (null == actual) {
            return false;
        }

        // Two strings compare case-insensitively; any other types use equals.
        return ((expected instanceof String) && (actual instanceof String)) ?
        ((String)expected).equalsIgnoreCase((String)actual) : expected.equals(
            actual);
    }

    /**
     *
     * @param properties Properties to add
     * @throws DataException
     */
    protected void putAllEntries(Map properties)
        throws DataException {
        // putAll overwrites existing keys without the duplicate check that putEntry applies.
        this.map.putAll(properties);
    }

    /**
     * Adds the property with specified key value
     *
     * @param key Property key
     * @param value Property value
     * @throws DataException In case if property is already added
     */
    protected void putEntry(Object key, Object value)
        throws DataException {
        // The value is stored before the duplicate is detected, so the new value replaces the old
        // one even though the call throws. A previous null value also counts as absent.
        Object found = this.map.put(key, value);

        if (null != found) {
            throw new DataException(DataException.INVALID_INIT,
                    "Property is already added: " + key + "=" + found + "/" +
                    value);
        }
    }

    //---------------------------------------------------------------------
    // Overloaded operations
    //---------------------------------------------------------------------

    public String toString() {
        return Debug.describeMap(null, this.map, 1);
    }

    public String toDescription() {
        return Debug.joinValues(map.entrySet().iterator());
    }

    /**
     *
     * @param element element to write the properties to
     */
    public void writeXml(Element element) {
        LongParser.writeMap(element, this.map);
    }

    /**
     * Reads the element attributes as properties.
     *
     * @param element element to read from
     * @throws IllegalArgumentException if a property is already added
     * @see org.w3c.dom.NamedNodeMap
     */
    public void readXml(Element element)
        throws IllegalArgumentException {
        final NamedNodeMap attributes = element.getAttributes();

        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                try {
                    final Node node = attributes.item(i);
                    putEntry(node.getNodeName(), node.getNodeValue());
                }
                catch (DOMException e) {
                    // An unreadable attribute is skipped, while a duplicate stops reading with the
                    // entries already stored kept.
                    Debug.logException(e, Debug.ErrorLevel.WARNING);
                }
                catch (DataException e) {
                    Debug.logException(e, Debug.ErrorLevel.WARNING);
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        }
    }

    /**
     *
     * @return a property map sharing the same backing map
     * @throws CloneNotSupportedException
     */
    protected Object clone()
        throws CloneNotSupportedException {
        // super.clone() is called only to get the Cloneable check. The returned copy shares the
        // backing map.
        super.clone();
        return new PropertyMap(map);
    }
}
