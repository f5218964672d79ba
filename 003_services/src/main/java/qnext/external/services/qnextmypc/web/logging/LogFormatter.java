package qnext.external.services.qnextmypc.web.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import qnext.external.services.platform.system.info.ProtocolChecker;

/**
 * Formatter for log records.
 * 
 */
public class LogFormatter extends Formatter
{
  /**
   * Reused across records; safe only because format is synchronized.
   */
  Date timestamp = new Date();
    
  private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";

  private SimpleDateFormat dateFormat;
  private Object args[] = new Object[1];

  /**
   * Format the given LogRecord.
   * 
   * @param record The log record to be formatted.
   * 
   * @return a formatted log record
   */
  @Override
  public synchronized String 
  format (LogRecord record)
  {
    StringBuffer sb = new StringBuffer ();

    timestamp.setTime (record.getMillis ());
    args[0] = timestamp;
    
    // Created lazily on first use and then reused; SimpleDateFormat is not thread-safe, which the
    // synchronized method covers.
    if (dateFormat == null)
    {
      dateFormat = new SimpleDateFormat (DATE_PATTERN);
    }
    
    sb.append (dateFormat.format (timestamp));
    sb.append (" ");
      
    String message = formatMessage(record);
      
    // Append the message
    sb.append (record.getLevel ().getLocalizedName ());
    sb.append (": ");
    sb.append (message);
    sb.append (ProtocolChecker.LINE_SEPARATOR);
      
    return sb.toString ();
  }
}
