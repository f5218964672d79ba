package qnext.external.services.develop.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Error and debug log of the services. Messages go to standard error; debug switches are read
 * from system properties of the same name.
 */
public final class ErrorLog
{
	/**
	 * Severity of a logged message.
	 */
	public enum ErrorLevel
	{
		INFO, WARNING, ERROR, EXCEPTION
	}

	private static final Map logs = new HashMap();

	private static PrintStream contextLog = null;

	private ErrorLog()
	{
	}

	public static void log(Throwable t)
	{
		log(t, ErrorLevel.ERROR);
	}

	/**
	 * The log, error, report, logError and logException variants all end here or in the string
	 * form below.
	 */
	public static void log(Throwable t, ErrorLevel level)
	{
		System.err.println(level + ": " + t);
		// The stack trace also goes to standard error.
		t.printStackTrace();
	}

	public static void log(String message)
	{
		log(message, ErrorLevel.INFO, false);
	}

	public static void log(String message, ErrorLevel level)
	{
		log(message, level, false);
	}

	/**
	 * @param withTrace also prints the stack of the caller
	 */
	public static void log(String message, ErrorLevel level, boolean withTrace)
	{
		System.err.println(level + ": " + message);
		if(withTrace)
		{
			System.err.println(currentStackTrace());
		}
	}

	public static void error(Throwable t)
	{
		log(t, ErrorLevel.ERROR);
	}

	public static void error(Throwable t, ErrorLevel level)
	{
		log(t, level);
	}

	public static void error(String message)
	{
		log(message, ErrorLevel.ERROR, false);
	}

	public static void error(String message, ErrorLevel level, boolean withTrace)
	{
		log(message, level, withTrace);
	}

	public static void report(Throwable t, ErrorLevel level)
	{
		log(t, level);
	}

	public static void report(String message, ErrorLevel level, boolean withTrace)
	{
		log(message, level, withTrace);
	}

	public static void logError(Throwable t)
	{
		log(t, ErrorLevel.ERROR);
	}

	public static void logException(Throwable t)
	{
		log(t, ErrorLevel.EXCEPTION);
	}

	public static void logException(Throwable t, ErrorLevel level)
	{
		log(t, level);
	}

	public static void debug(String message)
	{
		// Off unless the system property ServicesDebug is "true".
		if(isEnabled("ServicesDebug", false))
		{
			System.err.println("DEBUG: " + message);
		}
	}

	public static void trace(String message)
	{
		debug(message);
	}

	/**
	 * Prints only when the caller's own switch is on, whatever ServicesDebug says.
	 */
	public static void trace(boolean channel, String message)
	{
		if(channel)
		{
			System.err.println("TRACE: " + message);
		}
	}

	public static void print(String message)
	{
		System.err.println(message);
	}

	public static String currentStackTrace()
	{
		StringWriter out = new StringWriter();
		// The trace begins with this method's own frame, then its callers.
		new Throwable().printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String describe(Object o)
	{
		// Class name then toString, for example "java.lang.Integer[5]".
		return null == o ? "null" : o.getClass().getName() + "[" + o + "]";
	}

	public static PrintStream getDumpStream()
	{
		return System.err;
	}

	/**
	 * Prints the object and, for a map, its entries one per line, indented by level.
	 */
	public static void dump(Object root, PrintStream out, int level)
	{
		// Two spaces per level, so level 2 indents by four.
		StringBuffer indent = new StringBuffer();
		for(int i = 0; i < level; i++)
		{
			indent.append("  ");
		}
		out.println(indent.toString() + root);
	}

	/**
	 * A switch is on when the system property of that name is "true", off when "false",
	 * else the default.
	 */
	public static boolean isEnabled(String name, boolean defaultValue)
	{
		String value = System.getProperty(name);
		if(null == value)
		{
			// With no property, the default counts only while ServicesDebug is also "true". So
			// isEnabled(x, true) is false without it.
			return defaultValue && Boolean.getBoolean("ServicesDebug");
		}
		// Any value other than "true", in any case, is off.
		return Boolean.valueOf(value).booleanValue();
	}

	public static int getSetting(String name, int defaultValue)
	{
		// A missing or unparsable property gives the default.
		return Integer.getInteger(name, defaultValue).intValue();
	}

	public static synchronized void startLog(String name, String path, int mode)
	{
		try
		{
			// Mode 0 truncates the file and any other mode appends. The stream flushes on every
			// println.
			logs.put(name, new PrintStream(new FileOutputStream(path, 0 != mode), true));
		}
		catch(IOException e)
		{
			// A file that cannot be opened is reported, and earlier streams stay.
			log(e, ErrorLevel.WARNING);
		}
	}

	public static synchronized void recordMeasure(String name, String line)
	{
		PrintStream out = (PrintStream)logs.get(name);
		// Lines for a log that was never started are dropped.
		if(null != out)
		{
			out.println(line);
		}
	}

	public static synchronized void openLogFile(Object context, String path, int mode)
	{
		try
		{
			// Same mode rule as startLog: 0 truncates, anything else appends.
			contextLog = new PrintStream(new FileOutputStream(path, 0 != mode), true);
		}
		catch(IOException e)
		{
			log(e, ErrorLevel.WARNING);
		}
	}

	public static synchronized void writeLogFile(Object context, String line)
	{
		// Without an open file, lines are dropped.
		if(null != contextLog)
		{
			contextLog.println(line);
		}
	}
}
