package qnext.external.services.common.data.error;

/**
 * Thrown when a node of a data tree cannot be created, read or changed.
 */
public class NodeException extends RuntimeException
{
	public NodeException(String message)
	{
		// A RuntimeException, so neither it nor its subclasses need declaring.
		super(message);
	}
}
