package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.error.DataException;

/**
 * Thrown when the data of the node set cannot be read.
 */
public class DataAccessException extends DataException
{
	public DataAccessException(String message)
	{
		// A catch of DataException also catches this.
		super(message);
	}
}
