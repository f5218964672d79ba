/*
 * Logs MyPC events by numeric ID, both to a size-limited log file and, when TRACE_AUTH is set, to
 * MyPCTrace. Each ID indexes a template in MESSAGES. All public entry points go through
 * logMessage, then getMessage, then formatAndLog, which checks that the template placeholders
 * match the arguments and fills them with MessageFormat. The static initializer sets up the shared
 * Logger with a FileHandler and LogFormatter before any call. runSelfTest writes a batch of
 * records through these paths and then counts the lines in the log file.
 */
package qnext.external.services.qnextmypc.web.logging;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountManager;
import qnext.external.services.qnextmypc.auth.AuthException;
import qnext.external.services.qnextmypc.auth.Client;
import qnext.external.services.qnextmypc.auth.ClientManager;
import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;

/** Logger for MyPC application. This class distribute logging messages both 
 * to file and to common service trace.
 * 
 */
public class AppLogger
{
  /** Enable/disable this logger (true/false). */
  private static final boolean ENABLED = true;
  
  /**
   * IDs are consecutive from 0 and are used directly as indexes into MESSAGES. A new ID must chain
   * from the previous last constant, its template must be placed at the same position in MESSAGES,
   * and MESSAGE_COUNT must chain from the new last ID.
   */
  public static final int SERVICE_INITIALIZED = 0;
  public static final int SERVICE_DESTROYED = SERVICE_INITIALIZED + 1;
  public static final int NATIVE_LOADED = SERVICE_DESTROYED + 1;
  public static final int NATIVE_RELEASED = NATIVE_LOADED + 1;
  public static final int SERVICE_ENABLED = NATIVE_RELEASED + 1;
  public static final int SERVICE_DISABLED = SERVICE_ENABLED + 1;
  public static final int RS_AUTHENTICATION = SERVICE_DISABLED + 1;
  public static final int HTTP_AUTHENTICATION = RS_AUTHENTICATION + 1;
  public static final int TCP_AUTHENTICATION = HTTP_AUTHENTICATION + 1;
  public static final int HTTP_RESPONSE_SENT = TCP_AUTHENTICATION + 1;
  public static final int HTTP_RESPONSE_REJECTED = HTTP_RESPONSE_SENT + 1;
  public static final int TCP_CONNECTION_INCOMING = HTTP_RESPONSE_REJECTED + 1;
  public static final int TCP_SOCKET_CREATED = TCP_CONNECTION_INCOMING + 1;  
  public static final int TCP_SOCKET_CLOSED = TCP_SOCKET_CREATED + 1;
  public static final int CLIENT_CONNECTED = TCP_SOCKET_CLOSED + 1;
  public static final int CLIENT_DISCONNECTED = CLIENT_CONNECTED + 1;
  public static final int SERVICE_ENABLE_FAILED = CLIENT_DISCONNECTED + 1;    
  public static final int SSL_VALIDATION_FAILED = SERVICE_ENABLE_FAILED + 1;    
  public static final int INIT_ERROR = SSL_VALIDATION_FAILED + 1;  
  public static final int RS_AUTH_ERROR = INIT_ERROR + 1;  
  public static final int HTTP_AUTH_ERROR = RS_AUTH_ERROR + 1;  
  public static final int TCP_AUTH_ERROR = HTTP_AUTH_ERROR + 1;  
  public static final int NATIVE_LOAD_ERROR = TCP_AUTH_ERROR + 1;
  public static final int SERVICE_DISABLE_ERROR = NATIVE_LOAD_ERROR + 1;
  public static final int ACCOUNT_UPDATE_FAILED = SERVICE_DISABLE_ERROR + 1;
  public static final int APPLICATION_LIST_ERROR = ACCOUNT_UPDATE_FAILED + 1;
  /**
   * With the 26 IDs above (0 to 25) this evaluates to 26.
   */
  private static final int MESSAGE_COUNT = APPLICATION_LIST_ERROR + 1;

  /**
   * The {n} placeholders are filled by MessageFormat, so the number of strings each caller passes
   * must match them. A single quote in a template would quote text and stop placeholders from
   * being replaced.
   */
  private static final String[] MESSAGES =
  {
    "Service is initialized",
    "Service is destroyed",
    "Native libraries is loaded",
    "Native libraries is released",
    "Service is enabled",
    "Service is disabled",
    "RS authentication for account \"{0}\", session: {1}",
    "HTTP authentication for {0}",
    "TCP authentication for {0}",    
    "Send normal HTTP response to {0}",
    "Send rejected HTTP response. Message: {0}",  
    "Incomming TCP connection from {0} (sid={1})",
    "Create TCP socket on address {0}",
    "Close TCP socket on address {0}",  
    "Connect client with {0}",  
    "Disconnect client with {0}",   
    "The service cannot be enabled . Error: {0}",
    "Cannot validate SSL security {0}",
    "Internal error in initialization of service: {0}",
    "Internal error in RS authentication: {0}",    
    "Internal error in HTTP authentication: {0}",
    "Internal error in TCP authentication: {0}",    
    "The native library cannot be loaded.. Error: {0}",
    "Service cannot be disabled.. Error: {0}",
    "The account {0} cannot be updated.",
    "List with running applications cannot be obtained.. Error: {0}"
  };
  
  /** Log file in main log directory. */
  private static final File LOG_FILE =
    qnext.external.services.common.logging.AppLogger.getLogFile (1, "qnextmypc.log");
  
  /** Logger name. */
  private static final String LOGGER_NAME = "MyPCLogger";
  
  /** Maximum log file size. */
   private static final int MAX_LOG_FILE_SIZE = 10 * 1024;
  
   /** Logger object. */
   private static Logger logger = null;
  
  static
  {
    // A count mismatch is only reported, not thrown; getMessage still bounds-checks against
    // MESSAGES.length.
    if (MESSAGE_COUNT != MESSAGES.length)
    {
      qnext.external.services.common.logging.AppLogger.
        log ("Logger invalid static strings",
             LogLevel.ERROR, 
             false);
    }
    
    logger = Logger.getLogger (LOGGER_NAME);
    
    // If the handler cannot be created, setUseParentHandlers is never reached. Records then go to
    // the parent handlers, and still to MyPCTrace.
    try
    {
      // The log file path serves as the FileHandler pattern. With a limit of 10 * 1024 = 10240
      // bytes and a count of 1 there is only one file, which is started again once the limit is
      // reached. The file is also overwritten on each start, because append is not requested.
      final FileHandler fileHandler = 
        new FileHandler (LOG_FILE.getPath (), MAX_LOG_FILE_SIZE, 1);
      
      fileHandler.setFormatter (new LogFormatter ());
      
      logger.addHandler (fileHandler);     
      // Keeps records away from the root logger's handlers, so they go only to the file.
      logger.setUseParentHandlers (false);
    }
    catch (final Throwable exc)
    {
      qnext.external.services.common.logging.AppLogger.
        logException (exc, LogLevel.ERROR);
    }   
  }
  
  
  public static void
  logWarning (final AuthException exc)
  {
    // The exception text is used as the message itself, with no ID or arguments. A "{...}" in that
    // text is therefore reported as a system param.
    formatAndLog (Level.WARNING, exc.getMessage (), null);
  }
  
  
  public static void
  logInfo (final int messageID)
  {
    logMessage (Level.INFO, messageID, null);
  }
  
  public static void
  logInfo (final int messageID, final String param)
  {
    // Wraps the single parameter so that it fills {0}.
    logInfo (messageID, new String[] {param});
  }
  
  public static void
  logInfo (final int messageID, 
           final String param1, 
           final String param2)
  {
    logInfo (messageID, new String[] {param1, param2});  
  }
  
  public static void
  logInfo (final int messageID, final String[] params)
  {
    logMessage (Level.INFO, messageID, params);
  }
  
  public static void
  logAt (final Level level, final int messageID, final String param)
  {
    logMessage (level, messageID, new String[] {param});
  }
  
  public static void
  logException (final int messageID, final Throwable exc)
  {
    // The parameter is the class plus the message, for example "class
    // java.lang.IllegalStateException Test invalid state", and it is always logged at WARNING.
    final String parameter = exc.getClass () + " " + exc.getMessage ();
    
    logAt (Level.WARNING, messageID, parameter);
  }
  
  public static void
  logClient (final int messageID, final Client client)
  {
    // A null client is reported as an error, and nothing is logged under the given ID.
    if (null == client)
    {
      qnext.external.services.common.logging.AppLogger.
        log ("Invalid client: " + client, 
             LogLevel.ERROR, 
             true);
    }
    else 
    {
      final StringBuffer buffer = new StringBuffer ();
      
      // Builds the single {0} argument, for example " account: name (sid=5, address=ip)". The
      // session and properties must both be present.
      buffer.append (" account: ")
            .append (client.getAccount ())
            .append (" (sid=")
            .append (client.getSession ().getSessionId ())
            .append (", address=")
            .append (client.getProperties ().getIp ())
            .append (")");

      logInfo (messageID, buffer.toString ());
    }
  }
  
  private static void
  logMessage (final Level level, 
              final int messageID, 
              final String[] params)
  {
    final String message = getMessage (messageID);
    
    formatAndLog (level, message, params);
  }
  
  
  private static String 
  getMessage (final int messageID)
  {
    String message = null;
    
    // IDs outside 0 to MESSAGES.length - 1 produce the text "Unknown" instead of an array index
    // exception.
    if (messageID >= MESSAGES.length || messageID < 0)
    {
      qnext.external.services.common.logging.AppLogger.
        log ("Invalid message id: " + messageID, 
             LogLevel.WARNING, 
             true);
      
      message = "Unknown";
    }
    else
    {
      message = MESSAGES[messageID];
    }
    
    return (message);
  }
  
  
  private static void 
  formatAndLog (final Level level, 
                String message, 
                final Object[] arguments)
  {
    try
    {
      // For each argument index c, the template must contain "{c}". A missing placeholder is
      // reported, but formatting still goes ahead. Surplus arguments are simply not shown, e.g.
      // two strings for a template with only {0}.
      if ((null != arguments) && (arguments.length > 0))
      {
        for (int c = 0; c < arguments.length; c++)
        {
          final String param = "{" + c + "}";

          if (-1 == message.indexOf (param))
          {
            qnext.external.services.common.logging.AppLogger.
              log ("Cannot find param: " + c + " in message \"" + message + "\"", 
                   LogLevel.ERROR,
                   true);
          }
        }

        message = MessageFormat.format (message, arguments);
      }
      else if (true == message.matches (".*\\{.+}.*"))
      {
        qnext.external.services.common.logging.AppLogger.
          log ("Found system param in message: " + message, 
                LogLevel.ERROR, 
                true);
      }

      if (null != logger)
      {
        logger.log (level, message);
      }

      // Tracing is independent of the file logger and also runs when the handler failed to open.
      if (true == MyPCTrace.TRACE_AUTH)
      {
        MyPCTrace.trace (message);
      }
    }
    catch (final RuntimeException exc)
    {
      qnext.external.services.common.logging.AppLogger.
        logException (exc, LogLevel.WARNING);
    }
  }
  
  
  /**
   * Needs a login at arguments[0] and a password at arguments[1]. With fewer arguments, the
   * ArrayIndexOutOfBoundsException ends up in the Throwable handler at the bottom.
   */
  public static void
  runSelfTest (final String[] arguments)
  {
    try
    {
      logInfo (SERVICE_INITIALIZED);
      logInfo (SERVICE_DESTROYED);
      logInfo (NATIVE_LOADED);
      logInfo (NATIVE_RELEASED);
      logInfo (SERVICE_ENABLED);
      logInfo (SERVICE_DISABLED);
      
      // Builds an in-memory account and client manager. The RS client comes from validating the
      // uid that connect returns. After its HTTP session is started and its state is set to
      // STATE_HTTP_CREATED, the HTTP client is looked up by that session's id.
      final AccountManager am = new AccountManager();
      final ClientManager cm = new ClientManager (am);
      final String login = arguments[0];
      final String password = arguments[1];
      
      am.addAccount (new Account (login, password, password, ControlRights.full, "test@test.com"));

      final int uid = cm.connect (login, password);
      
      logInfo (RS_AUTHENTICATION, login, String.valueOf (uid));
      
      final Client rsClient = cm.validateSession (uid, ClientManager.UID_SESSION);
      
      logClient (HTTP_AUTHENTICATION, rsClient);
      
      rsClient.setRights (null);
      rsClient.startHttpSession (null);
      rsClient.changeState (Client.STATE_HTTP_CREATED);

      final int sid = rsClient.getHttpSession ().getSessionId ();
      final Client httpClient = cm.validateSession (sid, ClientManager.UID_HTTP);
      
      cm.registerConnection (sid);
      
      logClient (TCP_AUTHENTICATION, httpClient);
      logClient (HTTP_RESPONSE_SENT, httpClient);
      logInfo (HTTP_RESPONSE_REJECTED, String.valueOf (12));
      logInfo (TCP_CONNECTION_INCOMING, "192.168.0.58", String.valueOf (sid));
      logInfo (TCP_SOCKET_CREATED, "192.168.0.58");
      logInfo (TCP_SOCKET_CLOSED, "192.168.0.58");
      logClient (CLIENT_CONNECTED, httpClient);    
      logClient (CLIENT_DISCONNECTED, httpClient);
      // SERVICE_DISABLED's numeric value is passed only as sample text for the {0} placeholder.
      logAt (Level.WARNING, SERVICE_ENABLE_FAILED, Integer.toString (SERVICE_DISABLED));
      logException (SSL_VALIDATION_FAILED, new SecureChannelException ("Test security exception"));
      logException (INIT_ERROR, new IllegalArgumentException ("Test invalid parameters"));
      logException (RS_AUTH_ERROR, new IllegalStateException ("Test invalid state"));
      logException (HTTP_AUTH_ERROR, new NullPointerException ("Test NPE"));
      logException (TCP_AUTH_ERROR, new OutOfMemoryError ("Test out of memory"));
    
      // Reads the log file back; LogFormatter ends every record with a line separator, so one
      // record makes one line.
      final RandomAccessFile raf = new RandomAccessFile (LOG_FILE, "r");
      String line = null;
      int lineCount = 0;
      
      do
      {
        line = raf.readLine ();
        
        if (null != line)
        {
          lineCount++;
        }
      }
      while (null != line);
      
      // The line count is compared with MESSAGE_COUNT, and a difference is logged at ERROR without
      // throwing.
      if (lineCount != MESSAGE_COUNT)
      {
        qnext.external.services.common.logging.AppLogger.
          log ("!!! Invalid number of logged lines !!!", 
               LogLevel.ERROR, 
               false);       
      } 
     }
    catch (Throwable exc)
    {
      // Catches any Throwable, including failures to open or read the log file, and logs it
      // instead of propagating it.
      qnext.external.services.common.logging.AppLogger.
        logException (exc, LogLevel.ERROR);
    }   
   }
}
