package qnext.external.services.lib;

/**
 * Names of the debug streams the library code logs to.
 */
public final class LogCategory
{
	/** Stream of the skin and locale messages **/
	public static final String tag = "skin";

	/**
	 * Holds only constants, so it is never created.
	 */
	private LogCategory()
	{
	}
}
