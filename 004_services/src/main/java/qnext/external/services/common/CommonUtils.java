package qnext.external.services.common;

/**
 * Helpers shared by the common classes.
 */
public final class CommonUtils
{
	private CommonUtils()
	{
	}

	/**
	 * @return the context in which node types are registered by default
	 */
	public static Context defaultValue()
	{
		// Always the one process-wide TuidEnvironment instance.
		return TuidEnvironment.getInstance();
	}
}
