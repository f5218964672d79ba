package qnext.external.services.common.data.error;

/**
 * Thrown when the relations of a node in its data tree are not as asked, such as a node with
 * several parents where one is expected.
 */
public class DataTreeException extends NodeException
{
	public DataTreeException(String message)
	{
		// getSingleParent throws this when a node has more than one parent.
		super(message);
	}
}
