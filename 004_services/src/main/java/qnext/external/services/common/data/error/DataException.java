package qnext.external.services.common.data.error;

/**
 * Thrown when the data of a node set cannot be built or reached.
 */
public class DataException extends NodeException
{
	public DataException(String message)
	{
		// Unchecked, being a NodeException, so callers need not declare it.
		super(message);
	}
}
