package qnext.external.services.lib.external.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times in milliseconds for log lines.
 */
public final class TimeFormat
{
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private TimeFormat()
	{
	}

	/**
	 * @param time milliseconds since the epoch
	 */
	public static String format(long time)
	{
		// SimpleDateFormat cannot be shared between threads, so each call makes its own; the
		// default time zone applies.
		return new SimpleDateFormat(PATTERN).format(new Date(time));
	}

	public static String formatNow()
	{
		return format(System.currentTimeMillis());
	}
}
