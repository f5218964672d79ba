package qnext.external.services.lib.serial.error;

/**
 * Data that cannot be read back into an object.
 */
public class SerialException extends Exception
{
	public SerialException(String message)
	{
		// The message says what in the data could not be read.
		super(message);
	}
}
