package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import java.io.DataInputStream;

/**
 * The version of a data node: a counter that grows with each change.
 */
public final class NodeVersion implements Comparable, Serializable
{
	private final long version;

	public NodeVersion(long version)
	{
		this.version = version;
	}

	public long longValue()
	{
		return version;
	}

	/**
	 * The version after this one.
	 */
	public NodeVersion next()
	{
		// Long.MAX_VALUE wraps to Long.MIN_VALUE, which then compares as the oldest version.
		return new NodeVersion(version + 1);
	}

	public static NodeVersion read(DataInputStream in) throws IOException
	{
		return new NodeVersion(in.readLong());
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		// Eight bytes, big-endian, as DataOutputStream writes a long.
		out.writeLong(version);
	}

	public int compareTo(Object o)
	{
		long other = ((NodeVersion)o).version;
		// Uses plain comparisons, because subtraction could overflow.
		return version < other ? -1 : (version == other ? 0 : 1);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof NodeVersion) && ((NodeVersion)o).version == version;
	}

	@Override
	public int hashCode()
	{
		return (int)(version ^ (version >>> 32));
	}

	@Override
	public String toString()
	{
		return "v" + version;
	}
}
