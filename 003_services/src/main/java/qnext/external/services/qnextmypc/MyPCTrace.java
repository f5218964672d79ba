/*
 * Reads the MyPC trace and test switches once, at class initialization, from AppLogger.getBoolean
 * with false as the default, and offers thin logging helpers around them. When auth, API or manage
 * tracing is on, output for the MyPC tag goes to standard output and trace forwards messages under
 * that tag. Otherwise trace does nothing.
 */
package qnext.external.services.qnextmypc;

import java.util.Map;

import qnext.external.services.common.logging.AppLogger;

public class MyPCTrace {
  
  public static final String LOG_TAG = "MyPC";
  
  //-------------------------------------------------
  //  STATE VARIABLES 
  //-------------------------------------------------
  public static final boolean TEST_COMMON_DIALOG;
  
  /**
   * Set by its field initializer before the static block runs, because initializers and static
   * blocks execute in source order; the block then reads it to compute TRACE_ENABLED.
   */
  public static final boolean TRACE_AUTH = AppLogger.getBoolean("MyPCTraceAuth", false);
  public static final boolean TRACE_API;
  public static final boolean TRACE_MANAGE;
  public static final boolean TRACE_CLIENTS;

  private static final boolean TRACE_ENABLED;
  
  public static final boolean TRACE_RESERVED_TRY = false;
  public static final boolean TRACE_RESERVED_CASE = false;
  public static final boolean TRACE_RESERVED_IF = false;
  public static final boolean TRACE_DEFAULT_ON = true;
  public static final boolean TRACE_RESERVED_CHAR = false;
  public static final boolean TRACE_RESERVED_FOR = false;

  static {
    TEST_COMMON_DIALOG = AppLogger.getBoolean("MyPCTestCommonDlg", false);

    TRACE_API = AppLogger.getBoolean("MyPCTraceApi", false);
    TRACE_MANAGE = AppLogger.getBoolean("MyPCTraceManage", false);
    TRACE_CLIENTS = AppLogger.getBoolean("MyPCTraceClients", false);
    // Client tracing alone does not switch on trace output.
    TRACE_ENABLED = TRACE_AUTH || TRACE_API || TRACE_MANAGE;
    if (TRACE_ENABLED) {
      AppLogger.setOutput(LOG_TAG, System.out, 0);
      System.out.println("TRACE_AUTH=" + TRACE_AUTH + "; TRACE_API=" + TRACE_API);
    }
  }
  
  public static void logException(Exception ex) {
    AppLogger.logException(ex);
  }
  
  public static void trace(String func) {
    if (TRACE_ENABLED) {
      AppLogger.trace(LOG_TAG, func);
    }
  }

  public static void logError(Error err) {
    AppLogger.logException(err);
  }

  public static void traceBytes(String func, byte[] buffer) {
  }

  public static void traceBytesRange(String func, byte[] buffer, int offset, int eldesired) {
  }

  public final static Map.Entry getEmptyEntry() {
    return null;
  }

}
