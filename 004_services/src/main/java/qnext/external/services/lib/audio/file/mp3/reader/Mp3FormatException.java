package qnext.external.services.lib.audio.file.mp3.reader;

/**
 * Thrown when a file holds no MPEG audio frames.
 */
public class Mp3FormatException extends Exception
{
	public Mp3FormatException(String message)
	{
		// Mp3FileReader throws it when no frame header turns up within its search limit.
		super(message);
	}
}
