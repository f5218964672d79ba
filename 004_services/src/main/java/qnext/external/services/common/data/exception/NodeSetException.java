package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.error.NodeException;

/**
 * Thrown when a node set cannot take a change, such as a new version once it is closed.
 */
public class NodeSetException extends NodeException
{
	public NodeSetException(String message)
	{
		// Not a DataException, so a catch of DataException misses this.
		super(message);
	}
}
