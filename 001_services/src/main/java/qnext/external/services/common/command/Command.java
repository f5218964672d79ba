package qnext.external.services.common.command;

import java.io.Serializable;

/**
 * A command sent to a peer, with the type code its sender gave it.
 */
public abstract class Command implements Serializable
{
	/**
	 * The sender sets this just before delivery; it is zero until then.
	 */
	private int type;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
