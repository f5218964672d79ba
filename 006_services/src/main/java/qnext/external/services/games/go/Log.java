package qnext.external.services.games.go;

import qnext.external.services.games.go.common.history.MoveEvent;
import qnext.external.services.logging.ConfigurableLogger;

/**
 * Logging facility for the module.
 *
 */
public final class Log {
	/** Module name attribute. */
	private static final String moduleName = "Go";
	/**
	 * Display names indexed by the category constants below, so entry N must describe constant N
	 * and the length must equal CATEGORY_COUNT.
	 */
	private static final String[] categories = { "Core API", "Server", "Server Comm", "Client", "Configuration", "Client Comm"
		, "Simulator", "History", "GUI", "Logic move", "Logic calc", "GUI status" };

	/** Core API category. */
	public static final int CORE_API = 0;
	/** Server category. */
	public static final int SERVER = 1;
	/** Server communications category. */
	public static final int SERVER_COMM = 2;
	/** Client category. */
	public static final int CLIENT = 3;
	/** Configuration category. */
	public static final int CONFIGURATION = 4;
	/** Client communications category. */
	public static final int CLIENT_COMM = 5;
	/** Move simulator category. */
	public static final int SIMULATOR = 6;
	/** History storage category. */
	public static final int HISTORY = 7;
	/** GUI category. */
	public static final int GUI = 8;
	/** Engine moves logic */
	public static final int LOGIC_MOVE = 9;
	/** Engine calculations logic */
	public static final int LOGIC_CALC = 10;
	/** GUI status category. */
	public static final int GUI_STATUS = 11;
	/** Number of categories. */
	private static final int CATEGORY_COUNT = 12;

	/** Debug traces flag. */
	public static final boolean traceEnabled = false;
	/** Debug info flag. */
	public static final boolean infoEnabled = false;
	/** Debug warnings flag. */
	public static final boolean warnEnabled = false;
	/** Debug errors flag. */
	public static final boolean errorEnabled = false;

	/**
	 * Read while the class initializes, so the first access to Log creates the logger and reads
	 * this property once; later changes to the property are not seen.
	 */
	public static final boolean traceStatus = getBoolean("ToTraceStatus", false);

	/** Logging mechanism instance. */
	private static ConfigurableLogger logger = null;

	/** Prevents creation of the class. */
	private Log()
	{
		// Nothing here.
	}

	/**
	 * Lazily initializes the logging mechanism and returns the reference.
	 * @return Logger reference, never null.
	 */
	private static final synchronized ConfigurableLogger getLogger()
	{
		// The method is synchronized, so concurrent first callers build only one logger.
		if (null == logger)
		{
			logger = new ConfigurableLogger(moduleName, categories, true);
			// The length check runs after the logger is assigned, so if it fails the logger stays
			// set and later calls return it without checking again.
			if (categories.length != CATEGORY_COUNT)
			{
				throw new IllegalStateException("Invalid descriptors");
			}
		}
		return logger;
	}

	/**
	 * Logs debug message for a category.
	 * @param category Category to log on.
	 * @param text Message text.
	 */
	public static final void debug(final int category, final String text)
	{
		// debug goes to the trace level, while trace below goes to traced info; the names do not
		// match the levels.
		getLogger().trace(category, text);
	}


	/**
	 * Logs trace message for a category.
	 * @param category Category to log on.
	 * @param text Message text.
	 */
	public static final void trace(final int category, final String text)
	{
		// The true flag asks for the trace point; log() passes false and leaves it out.
		getLogger().infoTraced(category, text, true);
	}

	/**
	 * Logs info message for a category.
	 * Sometimes it could be useful
	 * to use info level without tracePoint, because
	 * file and line of log are useless
	 * @param category Category to log on.
	 * @param text Message text.
	 */
	public static final void log(final int category, final String text)
	{
		getLogger().infoTraced(category, text, false);
	}

	/**
	 * Logs info message for a category with error
	 * @param category Category to log on.
	 * @param text Message text.
	 * @param t Exception at hand.
	 */
	public static final void logWithError(final int category, final String text, final Throwable t)
	{
		getLogger().infoThrown(category, text, t);
	}


	/**
	 * Logs only the throwable, at info level, with no message text.
	 */
	public static final void logThrowableDetail(int category, Throwable t) {
		getLogger().infoCause(category, t);
	}

	/**
	 * Logs warning message for a category.
	 * @param category Category to log on.
	 * @param text Message text.
	 */
	public static final void logVerbose(final int category, final String text) {
		// Makes the same call as logMessage.
		getLogger().warningFlagged(category, text, true);
	}

	/**
	 * Logs warning message for a category.
	 * @param category Category to log on.
	 * @param text Message text.
	 */
	public static final void logMessage(final int category, final String text)
	{
		getLogger().warningFlagged(category, text, true);
	}

	/**
	 * Logs exception for a category.
	 * @param category Category to log on.
	 * @param text Message text.
	 * @param t Exception at hand.
	 */
	public static final void logException(final int category, final String text, final Throwable t)
	{
		getLogger().warningThrown(category, text, t);
	}

	/**
	 * Logs only the throwable, at warning level, with no message text.
	 */
	public static final void logThrowable(int category, Throwable thrown)
	{
		getLogger().warningCause(category, thrown);
	}

	/**
	 * Returns the value of the property with specified key, or default value if
	 * no such property or its value is not in the valid format.
	 * @param key Property name.
	 * @param defaultValue Value to return if property doesn't exist or its value is not a valid string.
	 * @return Retrieved value or default.
	 */
	public static String getString(final String key, final String defaultValue)
	{
		// Property lookups also go through getLogger(), so reading a setting creates the logger if
		// it does not exist yet.
		return getLogger().getString(key, defaultValue);
	}

	/**
	 * Returns the value of the property with specified key, or default value if
	 * no such property or its value is not in the valid format.
	 * @param key Property name.
	 * @param defaultValue Value to return if property doesn't exist or its value is not a valid Boolean.
	 * @return Retrieved value or default.
	 */
	public static boolean getBoolean(final String key, final boolean defaultValue)
	{
		return getLogger().getBoolean(key, defaultValue);
	}

	/**
	 * Returns the value of the property with specified key, or default value if
	 * no such property or its value is not in the valid format.
	 * @param key Property name.
	 * @param defaultValue Value to return if property doesn't exist or its value is not a valid integer.
	 * @return Retrieved value or default.
	 */
	public static int getInt(final String key, final int defaultValue)
	{
		return getLogger().getInt(key, defaultValue);
	}

	/**
	 * Returns the value of the property with specified key, or default value if
	 * no such property or its value is not in the valid format.
	 * @param key Property name.
	 * @param defaultValue Value to return if property doesn't exist or its value is not a valid integer.
	 * @return Retrieved value or default.
	 */
	public static long getLong(final String key, final long defaultValue)
	{
		return getLogger().getLong(key, defaultValue);
	}

	/**
	 * Appends the raw row and column to the formatted position, for example r=3, c=4 gives
	 * "<position> [3x4]".
	 */
	public static final String formatDimensions(int r, int c, int d) {
		return MoveEvent.formatPosition(r, c, d) + " [" + r + 'x' + c + ']';
	}

}
