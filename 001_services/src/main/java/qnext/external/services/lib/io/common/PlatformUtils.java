package qnext.external.services.lib.io.common;

/**
 * Facts about the platform the program runs on.
 */
public final class PlatformUtils
{
	private PlatformUtils()
	{
	}

	public static boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
