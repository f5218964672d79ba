package qnext.external.services.common;

/**
 * Settings of the services' common code, read from system properties.
 */
public final class Config
{
	/**
	 * Level of the network log (a java.util.logging level name), from "qnext.services.log.level";
	 * WARNING by default.
	 */
	public static final String LOG_LEVEL = System.getProperty("qnext.services.log.level", "WARNING");

	/**
	 * The private constructor keeps this holder of constants from being instantiated.
	 */
	private Config()
	{
	}
}
