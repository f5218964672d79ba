package qnext.external.services.logging;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade of the services: messages and throwables go to one java.util.logging
 * logger at the level given; settings are read from the system properties.
 */
public final class AppLogger {

  /** Level of a logged message. */
  public static final class LogLevel {
    /**
     * DEBUG maps to FINE, so it is hidden at the logger's default INFO threshold; ERROR maps to
     * SEVERE.
     */
    public static final LogLevel DEBUG = new LogLevel(Level.FINE);
    public static final LogLevel INFO = new LogLevel(Level.INFO);
    public static final LogLevel WARNING = new LogLevel(Level.WARNING);
    public static final LogLevel ERROR = new LogLevel(Level.SEVERE);

    private final Level level;

    private LogLevel(Level level) {
      this.level = level;
    }

    /** True when messages of this level reach the log. */
    public boolean isEnabled() {
      return LOGGER.isLoggable(level);
    }
  }

  /** Marker throwable: only tells where a message was logged from. */
  public static class SilentTrace extends Throwable {
    /**
     * The stack trace is filled in at construction, so it shows the call site that created it.
     */
    public SilentTrace() {
      super("trace");
    }
  }

  private static final Logger LOGGER = Logger.getLogger("qnext.external.services");

  private AppLogger() {
  }

  public static void log(String message, LogLevel level, boolean trace) {
    // With trace the record carries a SilentTrace showing the caller; without it the throwable is
    // null.
    LOGGER.log(level.level, message, trace ? new SilentTrace() : null);
  }

  public static void log(String message) {
    log(message, LogLevel.DEBUG, false);
  }

  public static void log(Throwable thrown, LogLevel level) {
    // A null throwable is logged with the message "null".
    LOGGER.log(level.level, String.valueOf(thrown), thrown);
  }

  public static void logException(Throwable thrown, LogLevel level) {
    log(thrown, level);
  }

  public static void logException(Throwable thrown, String message, LogLevel level) {
    LOGGER.log(level.level, message, thrown);
  }

  public static void logThrowable(Throwable thrown, LogLevel level) {
    log(thrown, level);
  }

  public static void logMessage(String message, LogLevel level, boolean trace) {
    log(message, level, trace);
  }

  public static void debug(String message) {
    log(message, LogLevel.DEBUG, false);
  }

  public static void info(String message) {
    log(message, LogLevel.INFO, false);
  }

  /** Setting of the given name from the system properties, else the default. */
  public static String getProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static boolean getBoolean(String name, boolean defaultValue) {
    // Only "true" in any case counts as true; any other set value, such as "yes", gives false
    // rather than the default.
    String value = getProperty(name, null);
    return null == value ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }

  /**
   * File of the given name in the folder of its kind: 1 log files, 2 settings. The folders are
   * the system properties "qnext.log.dir" and "qnext.config.dir", else the working folder.
   */
  public static File resolveFile(int kind, String name) {
    // Any kind other than 1 is treated as settings. Without the property and "user.dir", the
    // folder is null and the bare name is used.
    String folder = System.getProperty(1 == kind ? "qnext.log.dir" : "qnext.config.dir",
                                       System.getProperty("user.dir"));
    return new File(folder, name);
  }

  /** Title followed by the items, one a line, indented by the given depth. */
  public static String formatCollection(String title, Collection items, int depth) {
    StringBuilder indent = new StringBuilder();
    for (int i = 0; i < depth; i++) {
      indent.append("  ");
    }
    // The title gets the indent and each item one more level; at depth 1, "  Title" is followed by
    // lines like "    item".
    StringBuilder text = new StringBuilder(indent).append(title);
    for (Iterator it = items.iterator(); it.hasNext();) {
      // Items are written with their toString; a null item appears as "null".
      text.append(System.getProperty("line.separator")).append(indent).append("  ").append(it.next());
    }
    return text.toString();
  }

  public static String environmentReport() {
    return "java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
        + "), " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
        + System.getProperty("os.arch");
  }

  public static void dumpStack() {
    // Each thread's stack goes out as a separate INFO record.
    for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      StringBuilder text = new StringBuilder(entry.getKey().toString());
      for (StackTraceElement element : entry.getValue()) {
        text.append(System.getProperty("line.separator")).append("\tat ").append(element);
      }
      info(text.toString());
    }
  }
}
