package qnext.external.services.lib.audio.file.mp3.id3;

/**
 * Thrown when the ID3 tag of an MP3 file cannot be read or written; the code tells the cause.
 */
public class Mp3TagException extends Exception
{
	/**
	 * Number telling the cause; the default message carries it too.
	 */
	private final int code;

	public Mp3TagException(int code)
	{
		// Example: code 12 gives the message "ID3 tag error 12".
		this(code, "ID3 tag error " + code);
	}

	public Mp3TagException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
