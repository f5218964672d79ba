package qnext.external.services.lib.audio.file.mp3.reader;

/**
 * Thrown when the MPEG frames or the tag before them of a file cannot be read.
 */
public class Mp3ParseException extends Exception
{
	public Mp3ParseException(String message)
	{
		// Mp3FileReader throws it for an ID3v2 tag whose size runs past the end of the file.
		super(message);
	}
}
