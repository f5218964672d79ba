package qnext.external.services.lib;

/**
 * Application-wide debug settings. Each stays null unless a debugging host sets it.
 */
public final class AppConfig
{
	/**
	 * Context of the measure logs; measures are written only when it is set.
	 */
	public static Object context = null;

	/**
	 * Debug marker; descriptive toString output is given only when it is set.
	 */
	public static Object debug = null;

	/**
	 * The running debug configuration, if any.
	 */
	public static Object instance = null;

	/**
	 * Holds static settings only and is never instantiated.
	 */
	private AppConfig()
	{
	}
}
