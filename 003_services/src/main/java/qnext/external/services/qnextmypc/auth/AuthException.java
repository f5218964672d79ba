/*
 * Checked exception that carries a numeric error code and optional detail text, and builds its
 * message on demand from these instead of storing one. CODE_TABLE maps each known code to an index
 * in MESSAGES. getMessage joins the code in parentheses, the looked-up text and the detail.
 */
package qnext.external.services.qnextmypc.auth;

import qnext.external.services.common.logging.AppLogger;

public class AuthException extends Exception {

 public static final int CODE_OK= 0;
 
 /* General error */
 public static final int CODE_GENERAL_ERROR= 3004;
    
 /* Service is not started */
 public static final int CODE_SERVICE_NOT_STARTED = 1014;
    
 /* resource (module, file, ... ) not found */
 public static final int CODE_RESOURCE_NOT_FOUND = 3005;
 
 private final int errorCode;
 
 private final String detail;
 
 /**
  * Indexed by the second column of CODE_TABLE, so the order of these strings must match those
  * indices.
  */
 private static final String[] MESSAGES = {
  
  "General error: ",
  
  "Service is not started on the remote machine",
  
  "Cannot find resource "  };
 
 private static final int[][] CODE_TABLE = {
  // Code to message id
  { CODE_GENERAL_ERROR, 0 },
  { CODE_SERVICE_NOT_STARTED, 1 },
  { CODE_RESOURCE_NOT_FOUND, 2 }  };

 // Check validity of message descriptions
 static {
  if (MESSAGES.length != CODE_TABLE.length)
   AppLogger.log("Invalid descriptors", AppLogger.LogLevel.FATAL,true);
 }
 
 public AuthException(int errorCode) {
  this(errorCode, null, null);
 }
 
 public AuthException(int errorCode, String detail) {
  this(errorCode, detail, null);
 }
 
 public AuthException(Throwable cause) {
  this(CODE_GENERAL_ERROR, null, cause);
 }
 
 public AuthException(int errorCode, String detail, Throwable cause) {
  // The superclass gets a null message because getMessage is overridden to build the text from
  // errorCode and detail.
  super(null, cause);
  this.errorCode = errorCode;
  this.detail = detail;
 }
 
 public final int getErrorCode(){
  return errorCode;
 }

 @Override
 public final String getMessage(){
  String str = "(" + errorCode + ")";
  // For example, code 1014 with detail "x" gives "(1014)Service is not started on the remote
  // machine x", and an unmapped code such as 7 gives "(7) Unknown".
  str += describeCode(errorCode);
  if(null != detail) {
   str += " " + detail;
  }
  return str;
 }

 protected String describeCode(int code) {
  // Mapping code to message string
  for(int i=0; i<CODE_TABLE.length;i++)
   if(code == CODE_TABLE[i][0])
    return MESSAGES[CODE_TABLE[i][1]];
  
  return " Unknown";
 }
 
}
