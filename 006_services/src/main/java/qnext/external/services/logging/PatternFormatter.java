/*
 * Formats log records with a java.text.MessageFormat pattern in which {0} is the message, {1} the
 * record time, {2} a one-digit level code and {3} onward the record's parameters. The constructor
 * sizes one reusable argument array from the highest index in the pattern. format refills that
 * array for each record, appends a line separator and then any stack trace. Because the array and
 * the Date are shared, format is synchronized.
 */
package qnext.external.services.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.external.services.platform.input.util.InputEvents;

public class PatternFormatter extends Formatter {
  protected static final int LEVEL_ALL_INDEX = 0;
  protected static final int LEVEL_INFO_INDEX = 1;
  protected static final int LEVEL_WARNING_INDEX = 2;
  protected static final int LEVEL_SEVERE_INDEX = 3;

  /**
   * Matches "{n}" and "{n," (as in "{1,time}"), capturing n so the highest index can be found.
   */
  private static final String PARAMETER_PATTERN = "\\{(\\d+)(,|\\})";
  protected static final String LINE_SEPARATOR = InputEvents.LINE_SEPARATOR;

  private final String pattern;
  private final Object[] arguments;
  /**
   * Reused for every record and updated in place with the record's time.
   */
  private final Date timestamp = new Date();

  /**
   * For "Net [{2}]: {0}" the highest index is 2, so the array has 3 slots and no timestamp.
   */
  public PatternFormatter(String formatPattern) throws IllegalArgumentException {
    this.pattern = formatPattern;
    final Pattern p = Pattern.compile(PARAMETER_PATTERN);
    final Matcher m = p.matcher(formatPattern);
    int count = -1;
    boolean timestamRequired = false;
    while (m.find()) {
      final int idx = Integer.parseInt(m.group(1));
      if (idx > count) {
        count = idx;
      }

      if (idx == 1) {
        timestamRequired = true;
      }
    }

    if (count < 0) {
      throw new IllegalArgumentException("At least one parameter '{X}' should be present in formatPattern" + formatPattern);
    }

    // The bare "{0}" pattern skips MessageFormat and appends the message text as is.
    if (true == formatPattern.equals("{0}")) {
      arguments = null;
    } else {
      arguments = new Object[count + 1];
      if (true == timestamRequired) {
        arguments[LEVEL_INFO_INDEX] = timestamp;
      }
    }
  }

  /**
   * Synchronized because every call writes to the shared arguments array and timestamp.
   */
  @Override
  public final synchronized String format(LogRecord record) {
    final StringBuilder sb = new StringBuilder(256);
    appendMessage(record, sb);
    sb.append(LINE_SEPARATOR);
    appendThrowable(record.getThrown(), sb);
    return sb.toString();
  }

  private void appendMessage(LogRecord record, StringBuilder dest) {
    final String recordMessage = record.getMessage();
    if ((null == arguments) || (arguments.length <= 0)) {
      if (null != recordMessage) {
        dest.append(recordMessage);
      }
    } else {
      // A null message becomes "" so MessageFormat prints nothing rather than "null".
      arguments[LEVEL_ALL_INDEX] = (null != recordMessage) ? recordMessage : "";
      if (arguments.length > LEVEL_INFO_INDEX) {
        // Slot 1 holds the Date only when the pattern uses {1}; the Date object itself is reused.
        if (null != arguments[LEVEL_INFO_INDEX]) {
          timestamp.setTime(record.getMillis());
        }
      }
      if (arguments.length > LEVEL_WARNING_INDEX) {
        arguments[LEVEL_WARNING_INDEX] = levelCode(record.getLevel());
      }
      final Object[] recordParameters = record.getParameters();
      // Clears old parameters first, so a record with fewer parameters than the previous one
      // leaves no stale values.
      if (arguments.length > LEVEL_SEVERE_INDEX) {
        Arrays.fill(arguments, LEVEL_SEVERE_INDEX, arguments.length, null);
      }
      // Copies as many parameters as the pattern has slots from {3} on; slots without a parameter
      // stay null.
      if ((null != recordParameters) && (arguments.length >= LEVEL_SEVERE_INDEX)) {
        System.arraycopy(recordParameters, 0, arguments, LEVEL_SEVERE_INDEX, Math.min(recordParameters.length, arguments.length - LEVEL_SEVERE_INDEX));
      }
      final String str = MessageFormat.format(pattern, arguments);
      dest.append(str);
    }
  }

  /**
   * ALL gives "1", anything up to INFO (800) "2", up to WARNING (900) "3", and SEVERE or higher
   * "4". For example, INFO gives "2".
   */
  protected String levelCode(Level level) {
    if (level.intValue() <= Level.ALL.intValue()) {
      return "1";
    } else if (level.intValue() <= Level.INFO.intValue()) {
      return "2";
    } else if (level.intValue() <= Level.WARNING.intValue()) {
      return "3";
    } else {
      return "4";
    }
  }

  protected void appendThrowable(Throwable throwable, StringBuilder sb) {
    if (throwable != null) {
      try {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.close();
        final StringBuffer buf = sw.getBuffer();
        int pos = 0;
        // For a SilentTrace, the first line (the throwable's own description) is dropped, so only
        // the stack frames are printed.
        if (throwable instanceof AppLogger.SilentTrace) {
          final int lspos = buf.indexOf(LINE_SEPARATOR);
          pos = lspos < 0 ? 0 : lspos + LINE_SEPARATOR.length();
        }
        sb.append(buf, pos, buf.length());
      } catch (Exception ex) {
        // ignored
      }
    }
  }
}
