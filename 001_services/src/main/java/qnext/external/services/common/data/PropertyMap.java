package qnext.external.services.common.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text values of a node, such as the properties of a photo ("Width [Pixels]", "Name"...),
 * read as text or numbers.
 */
public class PropertyMap implements Iterable<Map.Entry>
{
	/**
	 * Keeps insertion order, so iteration lists the properties as they were put.
	 */
	private final Map values = new LinkedHashMap();

	public void put(String key, String value)
	{
		values.put(key, value);
	}

	public void put(String key, long value)
	{
		// Numbers are stored as text: put("Width [Pixels]", 640) stores "640".
		values.put(key, String.valueOf(value));
	}

	public String getString(String key)
	{
		return (String)values.get(key);
	}

	public int getInt(String key, int defaultValue)
	{
		try
		{
			String value = getString(key);
			// Surrounding spaces are trimmed; text that is not an int, including out-of-range
			// values such as "3000000000", gives the default.
			return null == value ? defaultValue : Integer.parseInt(value.trim());
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * @throws IllegalStateException when the value is missing or not a number
	 */
	public int requireInt(String key)
	{
		try
		{
			// A missing key throws NullPointerException here, which is caught below together with
			// parse errors.
			return Integer.parseInt(getString(key).trim());
		}
		catch(RuntimeException e)
		{
			throw new IllegalStateException("Missing number " + key);
		}
	}

	public long getLong(String key, long defaultValue)
	{
		try
		{
			String value = getString(key);
			return null == value ? defaultValue : Long.parseLong(value.trim());
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * The number, or 0 when it is missing.
	 */
	public long getLongValue(String key)
	{
		return getLong(key, 0L);
	}

	public Iterator<Map.Entry> iterator()
	{
		// The iterator walks the live map, so removing through it removes the property.
		return values.entrySet().iterator();
	}

}
