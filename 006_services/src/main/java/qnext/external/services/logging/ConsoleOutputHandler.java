package qnext.external.services.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Console handler: records below WARNING go to System.out, the others to System.err; each record
 * is flushed at once.
 */
public class ConsoleOutputHandler extends StreamHandler {

  public ConsoleOutputHandler(Level level) {
    // No output stream is set; publish writes to System.out and System.err directly.
    setLevel(level);
  }

  @Override
  public synchronized void publish(LogRecord record) {
    if (false == isLoggable(record)) {
      return;
    }
    String text;
    try {
      // If formatting fails, the raw message is printed with its parameters unfilled, so the
      // record is not lost.
      text = getFormatter().format(record);
    } catch (Exception x) {
      text = record.getMessage() + System.getProperty("line.separator");
    }
    // WARNING and SEVERE go to System.err; all lower levels go to System.out.
    if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
      System.err.print(text);
      System.err.flush();
    } else {
      System.out.print(text);
      System.out.flush();
    }
  }
}
