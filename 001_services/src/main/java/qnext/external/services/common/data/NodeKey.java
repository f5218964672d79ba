package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.CacheKey;
import java.io.DataInputStream;

/**
 * The 64-bit id (duid) of a data node; as text it is its decimal number.
 */
public final class NodeKey implements CacheKey, Comparable
{
	private final long id;

	public NodeKey(long id)
	{
		this.id = id;
	}

	/**
	 * @throws NumberFormatException when the text is not a decimal number
	 */
	public static NodeKey fromString(String text)
	{
		// Surrounding spaces are allowed, so " 42 " gives key 42.
		return new NodeKey(Long.parseLong(text.trim()));
	}

	public static NodeKey read(DataInputStream in) throws IOException
	{
		return new NodeKey(in.readLong());
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeLong(id);
	}

	public long longValue()
	{
		return id;
	}

	public int compareTo(Object o)
	{
		long other = ((NodeKey)o).id;
		// Uses plain comparisons, because subtracting the ids could overflow for values far apart.
		return id < other ? -1 : (id == other ? 0 : 1);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof NodeKey) && ((NodeKey)o).id == id;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low ones, as Long.hashCode does.
		return (int)(id ^ (id >>> 32));
	}

	@Override
	public String toString()
	{
		// This text is also the cache entry name; a negative id keeps its minus sign through the
		// file-name mapping.
		return String.valueOf(id);
	}
}
