package qnext.external.services.lib.image.nipl;

/**
 * A failure reported by the native image library.
 */
public class NiplException extends Exception
{
	private final int status;

	public NiplException(int status, String message)
	{
		// The status is appended, e.g. "Native image graph not created (status -1)".
		super(message + " (status " + status + ")");
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
