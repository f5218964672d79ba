/*
 * Builds and holds one named java.util.logging Logger from settings whose keys all start with a
 * fixed prefix, then sends log calls to it. The constructor looks up the logger and runs configure
 * once. configure loads the settings and sets the level, the beep threshold, the console, socket
 * and file handlers and an optional reload hotkey. Settings come either from a private Properties
 * object loaded from "<prefix>.properties" or, when that object is null, from
 * AppLogger.getProperty. Each log call turns an int into a record parameter that PatternFormatter
 * prints as {3}; it can also attach a silent trace and beep.
 */
package qnext.external.services.logging;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SocketHandler;

import qnext.external.services.logging.AppLogger.LogLevel;

/**
 * Wraps a named java.util.logging Logger whose level, format, console, socket and file output come
 * from prefixed properties, either from a file or from AppLogger.
 */
public class ConfigurableLogger {
  /**
   * Appended to the prefix, so a prefix of "Net" gives the pattern "Net [{2}]: {0}" (level code,
   * then message).
   */
  private static final String DEFAULT_FORMAT = " [{2}]: {0}";

  private static final int LEVEL_ALL_INDEX = 0;
  private static final int LEVEL_INFO_INDEX = 1;
  private static final int LEVEL_WARNING_INDEX = 2;
  private static final int LEVEL_SEVERE_INDEX = 3;

  /**
   * The *_INDEX constants index this array directly; the LogLevel and LogLevelIndicate settings
   * index it from 1 (value - 1).
   */
  private static final Level[] LEVELS =
    new Level[] { Level.ALL, Level.INFO, Level.WARNING, Level.SEVERE };

  protected final String propertiesPrefix;
  protected final String loggerName;
  protected final String[] parameters;
  protected final Properties properties;
  /**
   * Threshold for the system beep in log; Level.OFF disables beeping.
   */
  protected Level beepLevel;
  private final Logger configuredLogger;

  /**
   * Uses the logger name as the properties prefix as well.
   */
  public ConfigurableLogger(String loggerName, String[] parameters, boolean useProperties) {
    this(loggerName, loggerName, parameters, useProperties);
  }

  protected ConfigurableLogger(String loggerName, String propertiesPrefix, String[] parameters, boolean useProperties) {
    this.propertiesPrefix = propertiesPrefix;
    this.loggerName = loggerName;
    this.parameters = parameters;
    // A null properties object means settings are read through AppLogger.getProperty instead of a
    // file.
    this.properties = useProperties ? new Properties() : null;
    if (null == loggerName) {
      throw new NullPointerException("logger name");
    }

    if (null == propertiesPrefix) {
      throw new NullPointerException("logger properties prefix");
    }

    // Logger.getLogger returns the same shared instance for the same name, so settings applied
    // here are visible to any other user of that name.
    this.configuredLogger = Logger.getLogger(loggerName);
    // Runs once, here; configure is final and adds handlers each time it runs.
    configure();
  }

  /**
   * Clears and refills the properties from "<lowercased prefix>.properties", for example "Net"
   * gives "net.properties"; does nothing when settings come from AppLogger.
   */
  protected final void loadProperties() {
    if (null != properties) {
      InputStream propStream = null;
      try {
        properties.clear();
        File propertiesFile = AppLogger.resolveFile(2,
                                                  propertiesPrefix.toLowerCase() + ".properties");
        // A missing file leaves the properties empty, so every getter falls back to its default.
        if (true == propertiesFile.exists()) {
          propStream = new FileInputStream(propertiesFile);
          properties.load(propStream);
        }
      } catch (IOException ioe) {
        // A read error is logged at INFO and any other failure at ERROR; neither is rethrown, so
        // construction still completes.
        AppLogger.logThrowable(ioe, LogLevel.INFO);
      } catch (Throwable th) {
        AppLogger.logThrowable(th, LogLevel.ERROR);
      } finally {
        if (null != propStream) {
          try {
            propStream.close();
          } catch (IOException ioe) {
            // Do nothing with that
          }
        }
      }
    }
  }

  /**
   * Refreshes only the values later read through getString and the typed getters; it does not call
   * configure, so handlers and levels stay as built.
   */
  public void reloadProperties() {
    if (null != properties) {
      loadProperties();
      if (true == getLogger().isLoggable(LEVELS[0])) {
        System.out.println("Reload properties of logger: " + loggerName);
      }
    }
  }

  /**
   * Reads every setting first, then builds the handlers inside one try so a failure is logged
   * rather than thrown from the constructor.
   */
  protected final void configure() {

    loadProperties();

    final Logger logger = getLogger();
    final String loggerFormat = getString("LogFormat", propertiesPrefix + DEFAULT_FORMAT);
    final boolean loggerNoConsole = getBoolean("LogNoConsole", false);
    final String loggerNetAddress = getString("LogAddress", null);
    final String loggerLogFile = getString("LogFile", null);
    // A relative LogFile path is resolved through AppLogger.resolveFile; if that throws, the path
    // is used as written.
    String loggerFile = loggerLogFile;
    if (null != loggerLogFile) {
      try {
        File f = new File(loggerLogFile);
        if (false == f.isAbsolute()) {
          f = AppLogger.resolveFile(1, loggerLogFile);
        }
        loggerFile = f.getPath();
      } catch (Throwable ex) {
        AppLogger.logThrowable(ex, LogLevel.INFO);
      }
    }

    // The default 3 maps to LEVELS[2], WARNING. The LogLevelIndicate default,
    // Level.OFF.intValue(), is outside 1..4 and so leaves beeping off.
    int loggerLevelIndex = getInt("LogLevel", LEVEL_SEVERE_INDEX);
    final int loggerIndicateIndex = getInt("LogLevelIndicate", Level.OFF.intValue());

    try {
      // Valid values are 1 to 4: 1 gives ALL, 2 INFO, 3 WARNING, 4 SEVERE. Any other value, for
      // example 0 or 9, falls back to WARNING.
      final Level loggerLevel = ((loggerLevelIndex >= LEVEL_INFO_INDEX) &&
                                 (loggerLevelIndex <= LEVELS.length))
                                ? LEVELS[loggerLevelIndex - 1]
                                : LEVELS[LEVEL_WARNING_INDEX];

      logger.setLevel(loggerLevel);
      // Same 1-based mapping as the log level, but an out-of-range value gives OFF, so no beep.
      beepLevel = ((loggerIndicateIndex >= LEVEL_INFO_INDEX) &&
                   (loggerIndicateIndex <= LEVELS.length))
                  ? LEVELS[loggerIndicateIndex - 1]
                  : Level.OFF;
      // Throws IllegalArgumentException if the format has no {n}; the outer catch then logs it and
      // no handler is added.
      final PatternFormatter formatter = new PatternFormatter(loggerFormat);

      // One formatter instance is shared by every handler of this logger; its format method is
      // synchronized for that reason.
      if (false == loggerNoConsole) {
        final Handler h = new ConsoleOutputHandler(LEVELS[LEVEL_INFO_INDEX]);
        h.setLevel(loggerLevel);
        h.setFormatter(formatter);
        logger.addHandler(h);
      }

      if (null != loggerNetAddress) {
        // Expects exactly "host:port", for example "localhost:5000"; any other number of
        // colon-separated parts is skipped without a message.
        final String[] splits = loggerNetAddress.split(":");
        if (splits.length == 2) {
          try {
            final int ln_port = Integer.parseInt(splits[1].trim());
            final Handler h = new SocketHandler(splits[0].trim(), ln_port);
            h.setLevel(loggerLevel);
            h.setFormatter(formatter);
            logger.addHandler(h);
          } catch (Exception ex) {
            AppLogger.logMessage("Cannot open logger socket: " + ex.toString(),
                               LogLevel.INFO, false);
          }
        }
      }

      if (null != loggerFile) {
        try {
          final File ln_file = new File(loggerFile);
          // The size limit defaults to 1 MiB and is clamped to 1 KiB to 5 MiB, so LogFileLimit=100
          // becomes 1024. The file count defaults to 1 and is clamped to 1 to 5.
          final int ln_limit = Math.min(getInt("LogFileLimit", 1 << 20), 5 << 20);
          final int ln_limit_adjusted = Math.max(ln_limit, 1 << 10);
          final int ln_count = Math.min(getInt("LogFileCount", 1), 5);
          final int ln_count_adjusted = Math.max(ln_count, 1);
          final Handler h = new FileHandler(ln_file.getPath(),
                                            ln_limit_adjusted, ln_count_adjusted);
          h.setLevel(loggerLevel);
          h.setFormatter(formatter);
          logger.addHandler(h);
        } catch (Exception ex) {
          AppLogger.logMessage("Cannot open logger file: " + ex.toString(),
                             LogLevel.INFO, false);
        }
      }

      // Stops records from also reaching the parent (root) logger's handlers, which would print
      // them a second time.
      logger.setUseParentHandlers(false);
    } catch (Throwable th) {
      AppLogger.logThrowable(th, LogLevel.ERROR);
    }

    // Registers a process-wide AWT key post-processor so the Ctrl+Shift+Alt+= combination can
    // reload the settings; a failure here is only logged at INFO.
    if (true == getBoolean("AllowPropertiesReload", false)) {
      try {
        final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventPostProcessor(new KeyReloadHook());
      } catch (Throwable th) {
        AppLogger.logThrowable(th, LogLevel.INFO);
      }
    }
  }

  /**
   * Returns false so the focus manager keeps processing the key event normally.
   */
  private final class KeyReloadHook implements KeyEventPostProcessor {
    public boolean postProcessKeyEvent(KeyEvent e) {
      handleKeyEvent(e);
      return false;
    }
  }

  /**
   * Reacts only to KEY_PRESSED, so one key press triggers one reload.
   */
  protected void handleKeyEvent(InputEvent keyEvent) {
    if (keyEvent instanceof KeyEvent) {
      final KeyEvent ke = (KeyEvent) keyEvent;
      if (ke.getID() == KeyEvent.KEY_PRESSED) {
        // [Ctrl+Shift+Alt+=] - reload properties for this logger.
        if ((true == ke.isControlDown()) &&
            (true == ke.isShiftDown()) &&
            (true == ke.isAltDown()) &&
            (KeyEvent.VK_EQUALS == ke.getKeyCode())) {
          reloadProperties();
        }
      }
    }
  }

  /**
   * Looked up by name once at construction and held here, so the configured instance stays
   * referenced.
   */
  protected Logger getLogger() {
    return configuredLogger;
  }

  /**
   * Maps DEBUG to ALL, INFO and WARNING to themselves and anything else to SEVERE. Only the logger
   * level changes; the handler levels set in configure stay as they were.
   */
  protected void setLogLevel(LogLevel level) {
    Level loggerLevel;
    if (level.equals(LogLevel.DEBUG)) {
      loggerLevel = LEVELS[LEVEL_ALL_INDEX];
    } else if (level.equals(LogLevel.INFO)) {
      loggerLevel = LEVELS[LEVEL_INFO_INDEX];
    } else if (level.equals(LogLevel.WARNING)) {
      loggerLevel = LEVELS[LEVEL_WARNING_INDEX];
    } else {
      loggerLevel = LEVELS[LEVEL_SEVERE_INDEX];
    }

    getLogger().setLevel(loggerLevel);
  }

  /**
   * The key is the prefix plus the name, for example "Net" + "LogLevel" gives "NetLogLevel".
   */
  protected String lookupString(String name, String defaultValue) {
    final String propertyName = propertiesPrefix + name;
    String result = defaultValue;
    if (null != properties) {
      result = properties.getProperty(propertyName, result);
    } else {
      result = AppLogger.getProperty(propertyName, result);
    }
    return result;
  }

  public final String getString(String name, String defaultValue) {
    return lookupString(name, defaultValue);
  }

  /**
   * Only "true" or "false", in any case, override the default; any other text keeps it.
   */
  public final boolean getBoolean(String name, boolean defaultValue) {
    boolean result = defaultValue;
    final String str = getString(name, null);
    if ((null != str) && (str.equalsIgnoreCase("false"))) {
      result = false;
    } else if ((null != str) && (str.equalsIgnoreCase("true"))) {
      result = true;
    }
    return result;
  }

  /**
   * A missing or unparseable value keeps the default; the same holds for getLong and getDouble.
   */
  public final int getInt(String name, int defaultValue) {
    int result = defaultValue;
    final String str = getString(name, null);
    if (null != str) {
      try {
        result = Integer.parseInt(str);
      } catch (NumberFormatException ex) {
      }
    }
    return result;
  }

  public final long getLong(String name, long defaultValue) {
    long result = defaultValue;
    final String str = getString(name, null);
    if (null != str) {
      try {
        result = Long.parseLong(str);
      } catch (NumberFormatException ex) {
      }
    }
    return result;
  }

  public final double getDouble(String name, double defaultValue) {
    double result = defaultValue;
    final String str = getString(name, null);
    if (null != str) {
      try {
        result = Double.parseDouble(str);
      } catch (NumberFormatException ex) {
      }
    }
    return result;
  }

  /**
   * Level ALL passes only when the logger level is ALL, that is LogLevel=1 or DEBUG.
   */
  public final void trace(int parameter, String msg) {
    log(LEVELS[LEVEL_ALL_INDEX], parameter, msg,  null);
  }

  public final void info(int parameter, String msg) {
    logWithTrace(LEVELS[LEVEL_INFO_INDEX], parameter, msg, false);
  }

  public final void infoTraced(int parameter, String msg, boolean traced) {
    logWithTrace(LEVELS[LEVEL_INFO_INDEX], parameter, msg, traced);
  }

  public final void infoThrown(int parameter, String msg, Throwable thrown) {
    log(LEVELS[LEVEL_INFO_INDEX], parameter, msg, thrown);
  }

  public final void infoCause(int parameter, Throwable thrown) {
    log(LEVELS[LEVEL_INFO_INDEX], parameter, null, thrown);
  }

  /**
   * Always attaches a SilentTrace, so each warning prints the call stack without an exception
   * header line.
   */
  public final void warning(int parameter, String msg) {
    logWithTrace(LEVELS[LEVEL_WARNING_INDEX], parameter, msg, true);
  }

  public final void warningFlagged(int parameter, String msg, boolean traced) {
    logWithTrace(LEVELS[LEVEL_WARNING_INDEX], parameter, msg, traced);
  }

  public final void warningThrown(int parameter, String msg, Throwable thrown) {
    log(LEVELS[LEVEL_WARNING_INDEX], parameter, msg, thrown);
  }

  public final void warningCause(int parameter, Throwable thrown) {
    log(LEVELS[LEVEL_WARNING_INDEX], parameter, null, thrown);
  }

  protected final void logWithTrace(Level level, int parameter, String msg, boolean trace) {
    log(level, parameter, msg, trace ? new AppLogger.SilentTrace() : null);
  }

  /**
   * Checks isLoggable before building a record, so filtered calls cost no allocation.
   */
  protected final void log(Level level, int parameter,
                            String msg, Throwable thrown) {
    if (false == getLogger().isLoggable(level)) {
      return;
    }
    final LogRecord record = createRecord(level, parameter, msg, thrown);
    getLogger().log(record);

    // Beeps for records at or above beepLevel; with beepLevel WARNING, warnings and SEVERE records
    // beep but INFO records do not.
    if ((level.intValue() >= beepLevel.intValue()) &&
        (beepLevel != Level.OFF)) {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * The parameter string becomes record parameter 0, which PatternFormatter places in slot {3}.
   */
  protected LogRecord createRecord(Level level, int parameter,
                                   String msg, Throwable thrown) {
    final LogRecord record = new LogRecord(level, msg);
    record.setThrown(thrown);
    final String parameterStr = getParameter(parameter);
    if (null != parameterStr) {
      final Object[] logParameters = new Object[] { parameterStr };
      record.setParameters(logParameters);
    }
    return record;
  }

  /**
   * An index outside the array, a null array or a null entry falls back to the prefix. With
   * parameters {"A","B"}, index 1 gives "B" and index 5 gives the prefix.
   */
  protected String getParameter(int parameter) {
    String result = null;
    if ((null != parameters) &&
        (parameter >= 0) &&
        (parameter < parameters.length)) {
      result = parameters[parameter];
    }
    if (null == result) {
      result = propertiesPrefix;
    }
    return result;
  }
}
