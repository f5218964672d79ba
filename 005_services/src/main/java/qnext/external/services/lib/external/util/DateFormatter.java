/*
 * Turns a Date or epoch millis into text, using DEFAULT_PATTERN unless a pattern is given. Every
 * call ends in format(Date, String), which reuses one SimpleDateFormat per pattern from a shared
 * cache, locking the cache for lookup and then the formatter itself.
 */
package qnext.external.services.lib.external.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.WeakHashMap;

/**
 * Formats dates, caching one SimpleDateFormat per pattern.
 */
public class DateFormatter
{
	/**
	 * Keys are pattern strings held weakly, so an entry can vanish once no caller keeps that
	 * string, and a new formatter is then built.
	 */
	private static final WeakHashMap formatCache = new WeakHashMap();
	public static final String DEFAULT_PATTERN = "dd.MM.yyyy HH:mm:ss:S";


	public static String formatNow()
	{
		return DateFormatter.format(new Date());
	}

	public static String formatMillis(long millis)
	{
		return DateFormatter.format(new Date(millis));
	}

	public static String format(Date date)
			throws NullPointerException
	{
		return DateFormatter.format(date, DEFAULT_PATTERN);
	}

	public static final String formatMillis(long millis, String pattern)
	{
		return DateFormatter.format(new Date(millis), pattern);
	}

	public static final String format(Date date, String pattern)
			throws NullPointerException,
			IllegalArgumentException
	{
		if (null == date)
			throw new NullPointerException("date");
		if (null == pattern)
			throw new NullPointerException("pattern");

		SimpleDateFormat format;
		// SimpleDateFormat is not thread safe: the shared one formats under its own lock.
		synchronized (formatCache)
		{
			format = (SimpleDateFormat)formatCache.get(pattern);
			// An invalid pattern makes the constructor throw IllegalArgumentException here, so
			// nothing is cached for it.
			if (null == format)
			{
				format = new SimpleDateFormat(pattern);
				formatCache.put(pattern, format);
			}
		}
		synchronized (format)
		{
			return format.format(date);
		}
	}
}
