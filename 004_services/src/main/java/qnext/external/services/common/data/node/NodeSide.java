package qnext.external.services.common.data.node;

/**
 * The side of the peer link that a node lives on.
 */
public final class NodeSide
{
	/** The node is sent from here */
	public static final NodeSide SENDER = new NodeSide("SENDER");
	/** The node is received here and may be sent on */
	public static final NodeSide RECEIVER = new NodeSide("RECEIVER");
	/** The node is only received here */
	public static final NodeSide RECEIVER_ONLY = new NodeSide("RECEIVER_ONLY");
	/** A node outside any link */
	public static final NodeSide NOT_NODE = new NodeSide("NOT_NODE");
	/** The side is not known yet */
	public static final NodeSide UDEFINED = new NodeSide("UDEFINED");

	private final String name;

	/**
	 * The constructor is private, so the five constants are the only instances. Because equals is
	 * not overridden, they are compared by identity.
	 */
	private NodeSide(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
