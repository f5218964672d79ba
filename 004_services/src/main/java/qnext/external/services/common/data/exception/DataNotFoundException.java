package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.error.DataException;

/**
 * Thrown when the data asked for is not in the node set.
 */
public class DataNotFoundException extends DataException
{
	public DataNotFoundException(String message)
	{
		// A catch of DataException also catches this, alongside DataAccessException.
		super(message);
	}
}
