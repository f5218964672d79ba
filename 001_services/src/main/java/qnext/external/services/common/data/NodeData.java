package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import java.io.DataInputStream;

/**
 * The key and the version of a data node; ordered by key, then version.
 */
public class NodeData implements Comparable, Cloneable, Serializable
{
	private NodeKey key;
	private NodeVersion version;

	public NodeData()
	{
		// The key and the version both default to 0; readNodeData replaces them.
		this(new NodeKey(0L));
	}

	public NodeData(NodeKey key)
	{
		this(key, new NodeVersion(0L));
	}

	public NodeData(NodeKey key, NodeVersion version)
	{
		this.key = key;
		this.version = version;
	}

	public NodeKey getKey()
	{
		return key;
	}

	public NodeVersion getVersion()
	{
		return version;
	}

	public void setVersion(NodeVersion version)
	{
		this.version = version;
	}

	/**
	 * Writes the key, then the version.
	 */
	public void writeTo(DataOutputStream out) throws IOException
	{
		// Always 16 bytes: the key's 8, then the version's 8, in the order readFrom reads them.
		key.writeTo(out);
		version.writeTo(out);
	}

	public void readFrom(DataInputStream in) throws IOException
	{
		key = NodeKey.read(in);
		version = NodeVersion.read(in);
	}

	public static NodeData readNodeData(DataInputStream in) throws IOException
	{
		NodeData data = new NodeData();
		data.readFrom(in);
		return data;
	}

	public static NodeData read(DataInputStream in) throws IOException
	{
		return readNodeData(in);
	}

	public int compareTo(Object o)
	{
		NodeData other = (NodeData)o;
		// Key first, version second, so key 5 v9 sorts before key 6 v1.
		int result = key.compareTo(other.key);
		return 0 != result ? result : version.compareTo(other.version);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy: the key and version objects are shared, and neither class can change its
		// value after construction.
		return super.clone();
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof NodeData) && 0 == compareTo(o);
	}

	@Override
	public int hashCode()
	{
		// Uses the key only, so data that differ just in version are unequal yet share a hash,
		// which keeps hashCode consistent with equals.
		return key.hashCode();
	}

	@Override
	public String toString()
	{
		return "DUID=" + key + " " + version;
	}
}
