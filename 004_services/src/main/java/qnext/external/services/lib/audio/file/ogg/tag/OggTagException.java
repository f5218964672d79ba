/*
 * Exception carrying a numeric error code whose message comes from MESSAGES; codes outside 0 to 3
 * are clamped to 0, the unknown error.
 */
package qnext.external.services.lib.audio.file.ogg.tag;

public class OggTagException extends Exception
{
	/// do not interpret as success, just a no error code
	public static final int NO_ERROR = 0;
	public static final int FILE_NOT_FOUND = 1;
	public static final int ACCESS_DENIED = 2;
	public static final int FILE_CORRUPT = 3;

	public int errorCode = -1;

	
	private static final String[] MESSAGES = 
	{
		"Unknown error",
		"File not found",
		"Access denied",
		"File corrupt"
	};

	public OggTagException(int errCode)
	{
		// Example: errCode 7 or -2 gives message index 0 and errorCode 0, while errCode 3 gives
		// "File corrupt".
		super(MESSAGES[(errCode < 0 ?  NO_ERROR: errCode >= MESSAGES.length  ? NO_ERROR : errCode)]);
		
		this.errorCode = (errCode < 0 ?  NO_ERROR: errCode >= MESSAGES.length  ? NO_ERROR : errCode);
	}
}
