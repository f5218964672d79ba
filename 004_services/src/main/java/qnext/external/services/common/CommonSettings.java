package qnext.external.services.common;

import qnext.external.services.develop.logging.Debug;

/**
 * Settings shared by the common classes, read once from the debug properties.
 */
public final class CommonSettings
{
	/** Level name of the node loggers, as java.util.logging.Level parses it */
	public static final String logLevel = Debug.readProperty("NodeLogLevel", "WARNING");

	/**
	 * Not instantiable; logLevel is read once when the class loads, so later property changes go
	 * unseen.
	 */
	private CommonSettings()
	{
	}
}
