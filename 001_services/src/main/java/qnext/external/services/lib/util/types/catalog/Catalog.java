package qnext.external.services.lib.util.types.catalog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values looked up by a text key.
 */
public class Catalog
{
	/**
	 * The key must equal an entry's key exactly; without it case is ignored.
	 */
	public static final int STRICT_MATCH = 1;

	/**
	 * Surrounding blanks of the key are ignored.
	 */
	public static final int DEFAULT_MATCH = 2;

	private final Map entries = new LinkedHashMap();

	public void add(String key, Object value)
	{
		// A repeated key replaces the value but keeps the entry's first position.
		entries.put(key, value);
	}

	/**
	 * The value of the first entry matching the key under the given flags, or null.
	 * @param start index of the first entry searched
	 * @param reverse searches the entries from the last one backwards
	 */
	public Object find(String key, int flags, int start, boolean reverse)
	{
		if(null == key)
		{
			return null;
		}
		if(0 != (flags & DEFAULT_MATCH))
		{
			key = key.trim();
		}
		// This is a snapshot in insertion order; start and n count positions in it.
		Object[] keys = entries.keySet().toArray();
		for(int n = start; n < keys.length; n++)
		{
			// With reverse, n counts from the end: start 1 over 4 keys begins at index 2.
			String candidate = (String)keys[reverse ? keys.length - 1 - n : n];
			// Without either flag, the match ignores case but not surrounding blanks.
			boolean match = 0 != (flags & STRICT_MATCH) ? candidate.equals(key) : candidate.equalsIgnoreCase(key);
			if(match)
			{
				return entries.get(candidate);
			}
		}
		return null;
	}
}
