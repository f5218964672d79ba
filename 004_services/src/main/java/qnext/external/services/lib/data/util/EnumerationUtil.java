package qnext.external.services.lib.data.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Enumerations over collections and arrays.
 */
public final class EnumerationUtil
{
	private EnumerationUtil()
	{
	}

	/**
	 * @return an enumeration over a snapshot of the collection
	 */
	public static Enumeration enumerate(Collection items)
	{
		// The copy lets the collection change during enumeration without disturbing it.
		return Collections.enumeration(new java.util.ArrayList(items));
	}

	public static Enumeration enumerate(Object[] items)
	{
		// Arrays.asList is a view, so elements replaced in the array afterwards show through.
		return Collections.enumeration(Arrays.asList(items));
	}

	public static Enumeration toEnumeration(Object[] items)
	{
		return enumerate(items);
	}

	public static Enumeration toEnumeration(Collection items)
	{
		return enumerate(items);
	}
}
