package qnext.external.services.common.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the form HTTP headers use, for example "Sun, 06 Nov 1994 08:49:37 GMT".
 */
public final class HttpDates
{
	private HttpDates()
	{
	}

	public static String format(Date date)
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the day and month names in English.
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}
}
