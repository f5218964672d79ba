/*
 * Identifies an item by a Duid plus a Version. Equality and hashing combine both parts, ordering
 * sorts by Duid and uses Version only to break ties, and the byte form is the Duid followed by the
 * Version, read back by readFrom or, into an existing key, by fromByteStream.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.io.stream.Streamable;

public class ItemKey
implements Streamable, Serializable, Comparable, Cloneable
{
	// Structural properties
	private Duid duid;
	private Version version;

	private static final HashedKey nullContext = null;

	/**
	 * Takes a fresh Duid from DuidGenerator at version zero.
	 */
	public ItemKey()
	{
		this(DuidGenerator.next(), Version.getZero());
	}

	public ItemKey(Duid d)
	{
		this(d, Version.getZero());
	}

	public ItemKey(Duid d, Version v)
	{
		duid = d;
		version = v;
	}

	/**
	 * Shares the other key's Duid and Version references.
	 */
	public ItemKey(ItemKey k)
	{
		duid = k.duid;
		version = k.version;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public Version getVersion()
	{
		return version;
	}

	public void setVersion(Version v)
	{
		version = v;
	}

	public String toString()
	{
		return "DUID=" + duid.toString() + " Version=" + version.toString();
	}

	public int hashCode()
	{
		return duid.hashCode() ^ version.hashCode();
	}

	public boolean equals(Object oth)
	{
		ItemKey otherKey = (ItemKey) oth;
		Duid duid0 = otherKey.getDuid();
		Version version0 = otherKey.getVersion();

		return duid.equals(duid0) && version.equals(version0);
	}

	/**
	 * Example: keys with equal Duids fall through to the Version comparison, which then decides
	 * the order.
	 */
	public int compareTo(Object oth)
	{
		ItemKey otherKey = (ItemKey) oth;
		Duid duid0  = otherKey.getDuid();
		int result = duid.compareTo(duid0);
		if (0 == result)
		{
			Version version0 = otherKey.getVersion();
			result = version.compareTo(version0);
		}
		return result;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return (ItemKey) super.clone();
	}

	public void toByteStream(DataOutputStream dos)
	throws IOException
	{
		duid.toByteStream(dos);
		version.toByteStream(dos);
	}

	/**
	 * Only the version may change here: the Duid read from the stream must equal this key's Duid,
	 * or IllegalStateException is thrown before the version is read.
	 */
	public void fromByteStream(DataReader br)
	throws IOException
	{
		Duid duid0 = Duid.readDuid(br);
		if (false == duid0.equals(duid))
		{
			throw new IllegalStateException(
					"Deserialized Duid differs from the one before.");
		}
		version = Version.readFrom(br);
	}

	public static ItemKey readFrom(DataReader br) throws IOException
	{
		Duid duid0 = Duid.readDuid(br);
		Version version0 = Version.readFrom(br);

		return new ItemKey(duid0, version0);
	}

	/**
	 * Reads a key and then resets the reader to the mark, so the next read starts at the same key
	 * again.
	 */
	public static ItemKey peekFrom(DataReader br) throws IOException
	{
		br.mark(0);
		ItemKey key = readFrom(br);
		br.reset();
		return key;
	}
}
