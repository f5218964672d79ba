/*
 * Holds a mutable key and value pair as a Map.Entry, comparing and hashing by the Map.Entry rules
 * so it matches entries taken from other maps.
 */
package qnext.external.services.lib.data.simple;

import java.util.Map;

public class PairEntry
	implements Map.Entry
{
	protected Object key;
	protected Object value;

	public PairEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public PairEntry(Map.Entry entry)
	{
		this.key = entry.getKey();
		this.value = entry.getValue();
	}

	public Object getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	// @see java.util.Map.Entry#setValue(java.lang.Object)
	public Object setValue(Object value)
	{
		Object oldValue = this.value;
		this.value = value;
		return oldValue;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Map.Entry))
		{
			return false;
		}
		Map.Entry lhs = (Map.Entry)obj;
		// Accepts any Map.Entry, not only a PairEntry, and compares key and value with null equal
		// only to null.
		return PairEntry.objectsEqual(key, lhs.getKey()) && PairEntry.objectsEqual(value, lhs.getValue());
	}

	public int hashCode()
	{
		// XOR of both hashes with null counted as 0, the form Map.Entry requires.
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	public String toString()
	{
		return key + "=" + value;
	}

	// -- Utility methods
	private static final boolean objectsEqual(Object lhs, Object rhs)
	{
		return lhs == null ? rhs == null : lhs.equals(rhs);
	}
}
