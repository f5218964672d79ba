package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.binary.DataReader;

/**
 * The type of a data node, by number.
 */
public final class NodeType
{
	/**
	 * A plain node of no particular type.
	 */
	public static final NodeType NODE = new NodeType(0);

	private final int id;

	public NodeType(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public static NodeType readType(DataReader in) throws IOException
	{
		return new NodeType(in.readInt());
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(id);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof NodeType) && ((NodeType)o).id == id;
	}

	@Override
	public int hashCode()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return "NodeType " + id;
	}
}
