/*
 * Keeps string properties in a Hashtable and tells registered ObjectListeners after each change.
 * Numeric setters store the decimal text of the value and the typed getters parse it back, so
 * every stored value is a String. Each setter and merge call notifyListeners, which passes the
 * whole bag to each listener. The byte form is a 16-bit entry count followed by UTF key and value
 * pairs, and destroy drops all listeners.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.io.stream.Streamable;

/**
 * A generic property object.  Supports notifications and value typing.
 */
public class PropertyBag
implements Iterable, Streamable, Serializable, Destroyable
{
	//{{{ Members

	private Hashtable properties;

	/**
	 * Guarded by synchronizing on the list itself, both here and in notifyListeners.
	 */
	private LinkedList listeners;

	private int destroyState = 0;

	private static final HashedKey nullContext = null;

	//}}}

	//{{{ Constructors

	public PropertyBag()
	{
		properties = new Hashtable();
		listeners = new LinkedList();
	}

	//}}}

	//{{{ Property-related Methods

	public void setString(String key, String value)
	{
		// Strings over 256 characters only log a warning with their first 256 characters; the
		// value is still stored.
		if (key.length() > 256 || value.length() > 256)
		{
			int min1 = Math.min(key.length(), 256);
			int min2 = Math.min(value.length(), 256);

			Debug.printMessage("Property string too long: " +
					"name (first 256 chars) = " + key.substring(0, min1) + ", " +
					"value (first 256 chars) = " + value.substring(0, min2),
					Debug.ErrorLevel.WARNING, true);
		}

		properties.put(key, value);
		notifyListeners();
	}

	public void setInt(String key, int value)
	{
		Integer obj = new Integer(value);
		// Example: setInt("n", 42) stores "42", which getInt("n") parses back to 42.
		properties.put(key, obj.toString());
		notifyListeners();
	}

	public void setLong(String key, long value)
	{
		Long obj = new Long(value);
		properties.put(key, obj.toString());
		notifyListeners();
	}

	public void setFloat(String key, float value)
	{
		Float obj = new Float(value);
		properties.put(key, obj.toString());
		notifyListeners();
	}

	public void setDouble(String key, double value)
	{
		Double obj = new Double(value);
		properties.put(key, obj.toString());
		notifyListeners();
	}

	/**
	 * Add the properties of another PropertyBag to this one.
	 */
	public void merge(PropertyBag src)
	{
		// Entries of src replace entries here with equal keys; listeners are notified once for the
		// whole merge.
		properties.putAll(src.properties);
		notifyListeners();
	}

	//}}}

	//{{{ Property Listener-related Methods

	public void addListener(ObjectListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(ObjectListener listener)
	{
		if (null != listeners)
		{
			synchronized (listeners)
			{
				listeners.remove(listener);
			}
		}
	}

	public void notifyListeners()
	{
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners during the callback.
		LinkedList initials = new LinkedList();

		synchronized (listeners)
		{
			initials.addAll(listeners);
		}

		for (Iterator iter = initials.iterator(); iter.hasNext(); )
		{
			Object obj = iter.next();
			if (obj instanceof ObjectListener)
				((ObjectListener) obj).onValue(this);
		}
	}

	//}}}

	//{{{ Value getters

	public String getString(String key)
	{
		return (String) properties.get(key);
	}

	/**
	 * A missing key gives defaultValue; a stored value that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	public int getInt(String key, int defaultValue)
	{
		int value;
		String v = getString(key);
		if (null == v)
		{
			value = defaultValue;
		}
		else
		{
			value = Integer.parseInt(v);
		}
		return value;

	}

	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	public long getLong(String key, long defaultValue)
	{
		long value;
		String v = getString(key);
		if (null == v)
		{
			value = defaultValue;
		}
		else
		{
			value = Long.parseLong(v);
		}
		return value;

	}

	public long getLong(String key)
	{
		return getLong(key, 0);
	}

	public float getFloat(String key, float defaultValue)
	{
		float value;
		String v = getString(key);
		if (null == v)
		{
			value = defaultValue;
		}
		else
		{
			value = Float.parseFloat(v);
		}
		return value;

	}

	public float getFloat(String key)
	{
		return getFloat(key, (float) 0.0);
	}

	public double getDouble(String key, double defaultValue)
	{
		double value;
		String v = getString(key);
		if (null == v)
		{
			value = defaultValue;
		}
		else
		{
			value = Double.parseDouble(v);
		}
		return value;

	}

	public double getDouble(String key)
	{
		return getDouble(key, 0.0);
	}

	//}}}

	//{{{ Other property methods

	public PropertyBag subset(String[] keys)
	{

		PropertyBag subSet = null;

		if (keys == null || keys.length == 0)
			new IllegalArgumentException("Property names could be neither null, nor have a zero length.");

		subSet = new PropertyBag();

		// Only keys present in this bag are copied; missing ones are skipped.
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			String value = getString(key);
			if (null != value)
				subSet.setString(key, value);
		}

		return subSet;
	}

	/**
	 * Check to see if two property bags have the same properties
	 */
	public boolean sameProperties(Object o)
	{

		// Equal sizes plus every key of o mapping to an equal value here mean the key sets match.
		// Example: {a=1} against {a=1, b=2} gives false from the size check.
		PropertyBag set = (PropertyBag) o;
		Enumeration check = set.properties.keys();
		boolean equal = properties.size() == set.properties.size();

		while (true == check.hasMoreElements())
		{
			String key = (String) check.nextElement();
			String oldValue = getString(key);
			String newValue = set.getString(key);

			if (null == oldValue || null == newValue)
			{
				equal = false;
				break;
			}
			else
			{
				if (false == oldValue.equals(newValue))
				{
					equal = false;
					break;
				}
			}
		}
		return equal;
	}

	/**
	 * Get an iterator over the entries of the properties.
	 */
	public Iterator iterator()
	{
		// The iterator runs over the live Map.Entry set, not a copy.
		return properties.entrySet().iterator();
	}

	//}}}

	//{{{ Destroyable implementation

	public void destroy()
	{
		// The first call sets destroyState to 1 and clears the listeners; later calls return at
		// once.
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
			}
		}
		else
		if (destroyState == 1)
			return;

		synchronized (listeners)
		{
			listeners.clear();
		}
	}

	//}}}

	//{{{ Serialization

	public void toByteStream(DataOutputStream dos)
	throws IOException
	{
		// Serialize the hashtable raw...
		Hashtable local = properties;

		// Only the low 16 bits of the size are written, and the pairs follow in Hashtable
		// enumeration order.
		dos.writeShort(properties.size());
		for (Enumeration e = properties.keys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			String value = (String) local.get(key);

			try
			{
				// writeUTF throws UTFDataFormatException when a string's encoded form exceeds
				// 65535 bytes; the entry is logged and the exception rethrown, with the count and
				// earlier pairs already written.
				dos.writeUTF(key);
				dos.writeUTF(value);
			}
			catch (UTFDataFormatException utfdfe)
			{
				int min1 = Math.min(key.length(), 256);
				int min2 = Math.min(value.length(), 256);

				Debug.log("Property too long: " +
						"key (first 256 chars) = " + key.substring(0, min1) + ", " +
						"value (first 256 chars) = " + value.substring(0, min2));

				throw utfdfe;
			}
		}
	}

	public void fromByteStream(DataReader br) throws IOException
	{
		int shortCount = br.readShort();

		for (int i = 0; i < shortCount; ++i)
		{
			// Interning lets equal keys and values across bags share one String; read pairs are
			// added to existing entries and no listener is notified.
			String key = br.readUTF().intern();
			String value = br.readUTF().intern();
			properties.put(key, value);
		}
	}

	//}}}
}
