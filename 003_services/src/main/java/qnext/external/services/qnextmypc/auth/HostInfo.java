/*
 * Holds a host's IP address and name as entries of one map, and every read and write locks on that
 * map. Both values default to "Unknown", and the getters also return that default when the stored
 * value is null.
 */
package qnext.external.services.qnextmypc.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * A container for holding host properties. Note this class is thread-safe!
 */
public class HostInfo {
    public static final String IP_KEY = "IP";
    private static final String NAME_KEY = "Name";
    private static final String DEFAULT_VALUE = "Unknown";
    private static final String DEFAULT_NAME = "Unknown";
    private final Map properties = new HashMap();

    public HostInfo()
    {
        this(DEFAULT_VALUE, DEFAULT_NAME);
    }

    public HostInfo(String ip, String name)
    {
        properties.put(IP_KEY, ip);
        properties.put(NAME_KEY, name);
    }

    public Object getProperty(String name, Object defValue)
        throws IllegalArgumentException {
        // Names other than the IP and name keys are rejected with IllegalArgumentException;
        // setProperty has no such check.
        if ((name != IP_KEY) && (name != NAME_KEY))
            throw new IllegalArgumentException("Unknown property: " + name);

        Object result = null;
        synchronized (properties) {
            result = properties.get(name);
        }
        if (null != result)
            return result;
        else
            return defValue;
    }

    public Object setProperty(String name, Object value)
    {
        synchronized(properties) {
            // Returns the previous value for the key, or null if there was none.
            return properties.put(name, value);
        }
    }

    public String getIp()
    {
        return (String)this.getProperty(IP_KEY, DEFAULT_VALUE);
    }

    public void setIp(String ip)
    {
        this.setProperty(IP_KEY, ip);
    }

    public String getName() {
        return (String)getProperty(NAME_KEY, DEFAULT_NAME);
    }

    public String toString() {
        return "IP= " + getIp();
    }
}
