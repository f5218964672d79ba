package qnext.external.services.lib.data.resource2;

import java.util.Enumeration;

/**
 * Key-value set of properties.
 */
public interface PropertySet {
    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------

    /**
     * Get a value of the property by the ID
     *
     * @param key any kind of object to be used as a key
     */
    public Object get(final Object key);

    /**
     * Check if given properties exists and have a value
     *
     * @param properties set of properties to be checked
     * @return true if all needed properties exists, false if at least one is mismatched
     */
    public boolean containsAll(final PropertySet properties);

    /**
     * @return enumeration of keys
     */
    public Enumeration keys();

    /**
     * Returns the number of properties.
     */
    public int size();

    /**
     * True when both sets have exactly the same keys.
     */
    public boolean sameKeys(PropertySet properties);
}
