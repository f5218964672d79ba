package qnext.external.services.common.logging;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * General application logger: messages and exceptions with a level, written to one output stream,
 * plus the tunable settings read from the system properties.
 */
public final class AppLogger
{
  /** Message levels, most severe first. */
  public enum LogLevel { FATAL, SEVERE, ERROR, WARNING, INFO }

  /** Output of every log line. */
  private static PrintStream output = System.err;

  /** Tag put in front of every line. */
  private static String tag = "MyPC";

  private AppLogger()
  {
  }

  /** Routes log output to the given stream under the given tag. */
  public static synchronized void setOutput(final String logTag, final PrintStream out, final int flags)
  {
    tag = logTag;
    // Must not be null: every later line writes to it.
    output = out;
  }

  /** Writes a message; the stack of the caller is added when asked. */
  public static synchronized void log(final String message, final LogLevel level, final boolean withStack)
  {
    // Locked on the class, so lines from different threads never interleave; trace takes the same
    // lock.
    output.println("[" + tag + "] " + level + ": " + message);
    if (withStack)
    {
      // Made here, so the trace starts at this method and the caller appears below it.
      new Throwable("Logged from").printStackTrace(output);
    }
  }

  public static void log(final Throwable t)
  {
    logException(t, LogLevel.ERROR);
  }

  public static void log(final Throwable t, final LogLevel level)
  {
    logException(t, level);
  }

  public static void log(final Throwable t, final String message)
  {
    logException(t, message, LogLevel.ERROR);
  }

  public static void log(final Throwable t, final String message, final LogLevel level)
  {
    logException(t, message, level);
  }

  public static void logMessage(final String message, final LogLevel level, final boolean withStack)
  {
    log(message, level, withStack);
  }

  public static void logError(final Throwable t, final LogLevel level)
  {
    logException(t, level);
  }

  public static void logException(final Throwable t)
  {
    logException(t, LogLevel.ERROR);
  }

  public static synchronized void logException(final Throwable t, final LogLevel level)
  {
    output.println("[" + tag + "] " + level + ": " + t);
    // The level line comes first, then the full trace.
    t.printStackTrace(output);
  }

  public static void logException(final Throwable t, final String message, final LogLevel level)
  {
    // Two separate locks, so another thread's line can fall between the message and the trace.
    log(message, level, false);
    logException(t, level);
  }

  public static void warn(final String message)
  {
    log(message, LogLevel.WARNING, false);
  }

  public static void debug(final String message)
  {
    log(message, LogLevel.INFO, false);
  }

  public static void trace(final String logTag, final String message)
  {
    // Same lock as the synchronized methods, so trace lines do not cut into their output.
    synchronized (AppLogger.class)
    {
      output.println("[" + logTag + "] " + message);
    }
  }

  /** Logs a warning when the caller is not on the Swing event thread. */
  public static void checkSwingThread()
  {
    if (false == SwingUtilities.isEventDispatchThread())
    {
      log("Not on the Swing event thread: " + Thread.currentThread().getName(), LogLevel.WARNING, true);
    }
  }

  /** Returns the log file of that name in the log directory (property qnext.log.dir). */
  public static File getLogFile(final int directoryId, final String name)
  {
    // Falls back to the temp directory; mkdirs may fail, and the file itself is not created.
    final File dir = new File(System.getProperty("qnext.log.dir", System.getProperty("java.io.tmpdir")));
    dir.mkdirs();
    return new File(dir, name);
  }

  public static String getStringProperty(final String key, final String defaultValue)
  {
    return System.getProperty(key, defaultValue);
  }

  public static boolean getBoolean(final String key, final boolean defaultValue)
  {
    final String value = System.getProperty(key);
    // Only "true" in any case gives true; "yes" gives false, not the default.
    return (null == value) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }

  public static boolean getBooleanSetting(final String key, final boolean defaultValue)
  {
    return getBoolean(key, defaultValue);
  }

  public static int getIntSetting(final String key, final int defaultValue)
  {
    final String value = System.getProperty(key);
    try
    {
      // " 42 " gives 42; "4x" logs a warning and returns the default.
      return (null == value) ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (final NumberFormatException exc)
    {
      log("Invalid number for " + key + ": " + value, LogLevel.WARNING, false);
      return defaultValue;
    }
  }

  public static int getConfigValue(final String key, final int defaultValue)
  {
    return getIntSetting(key, defaultValue);
  }

  public static int getProperty(final String key, final int defaultValue)
  {
    return getIntSetting(key, defaultValue);
  }

  /** Title followed by the entries of a collection, map or array, one a line, indented. */
  public static String describe(final String title, final Object items, final int indent)
  {
    final StringBuffer buf = new StringBuffer(title);
    // Indent 2 gives a newline and four spaces before each entry; a negative indent counts as 0.
    final String pad = "\n" + "  ".repeat(Math.max(indent, 0));
    // Maps are checked first, one "key = value" line per entry.
    if (items instanceof Map)
    {
      for (final Iterator it = ((Map) items).entrySet().iterator(); it.hasNext();)
      {
        final Map.Entry entry = (Map.Entry) it.next();
        buf.append(pad).append(entry.getKey()).append(" = ").append(entry.getValue());
      }
    }
    else if (items instanceof Collection)
    {
      for (final Iterator it = ((Collection) items).iterator(); it.hasNext();)
      {
        buf.append(pad).append(it.next());
      }
    }
    else if (null != items && items.getClass().isArray())
    {
      for (int i = 0; i < Array.getLength(items); i++)
      {
        buf.append(pad).append(Array.get(items, i));
      }
    }
    else
    {
      // Any other object, null included, becomes one line, "null" for null.
      buf.append(pad).append(items);
    }
    return buf.toString();
  }

  public static String formatList(final String title, final Object items, final int indent)
  {
    return describe(title, items, indent);
  }

  public static String formatTokens(final String title, final Object tokens, final int indent)
  {
    return describe(title, tokens, indent);
  }

  public static String formatMessage(final String title, final Object map, final int indent)
  {
    return describe(title, map, indent);
  }
}
