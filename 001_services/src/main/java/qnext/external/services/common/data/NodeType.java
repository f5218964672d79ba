package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import java.io.DataInputStream;

/**
 * The type of a data node, by number. There is one instance per number: the first one made is
 * the one readType gives back, so types can be compared by reference.
 */
public final class NodeType
{
	/**
	 * Guarded by its own lock, this map holds the first instance made for each number.
	 */
	private static final Map types = new HashMap();

	/**
	 * A plain node of no particular type.
	 */
	public static final NodeType NODE = new NodeType(0);

	private final int id;

	public NodeType(int id)
	{
		this.id = id;
		synchronized(types)
		{
			// Only the first instance for a number is registered; later ones made by the
			// constructor match it only through equals, not by reference.
			if(false == types.containsKey(Integer.valueOf(id)))
			{
				types.put(Integer.valueOf(id), this);
			}
		}
	}

	/**
	 * The type of the number.
	 */
	public static NodeType valueOf(int id)
	{
		synchronized(types)
		{
			NodeType type = (NodeType)types.get(Integer.valueOf(id));
			// An unknown number registers a new type, so readType accepts any int from the stream.
			return null == type ? new NodeType(id) : type;
		}
	}

	public int getId()
	{
		return id;
	}

	public static NodeType readType(DataInputStream in) throws IOException
	{
		return valueOf(in.readInt());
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
