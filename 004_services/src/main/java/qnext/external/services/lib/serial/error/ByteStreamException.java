package qnext.external.services.lib.serial.error;

/**
 * Thrown when bytes cannot be turned into the object they should hold.
 */
public class ByteStreamException extends RuntimeException
{
	/**
	 * Unchecked, so it passes through methods that declare no exceptions.
	 */
	public ByteStreamException(String message)
	{
		super(message);
	}
}
