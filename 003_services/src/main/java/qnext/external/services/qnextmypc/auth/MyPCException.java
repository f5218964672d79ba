package qnext.external.services.qnextmypc.auth;

import qnext.external.services.common.logging.AppLogger;

/**
 * MyPC specific exception class.
 */
public class MyPCException extends AuthException {
  /**
   * Codes that are not listed here fall back to the superclass message.
   */
  public final static int invalidParams = 3006;
  public final static int remoteAccessRejected = 1007;
  public final static int invalidCredentials = 1008;
  public final static int accountBlacklisted = 1010;
  public final static int hostBlacklisted = 1011;
  public final static int ipBlacklisted = 1012;
  public final static int tooManyClients = 1013;
  public final static int redirectSessionFailed = 1015;
  public final static int httpSessionFailed = 1016;
  public final static int redirectionFailed = 1017;
  public final static int unknownSessionError = 1018;
  public final static int clientSessionExpired = 1019;
  public final static int unknownError = 1020;    
  
  private static final String [] messages = {
      "Invalid user name or password parameters", //invalidParams
      "The request for remote access was rejected", //remoteAccessRejected
      "Invalid user name or password", //invalidCredentials
      "Account is blacklisted", //accountBlacklisted
      "The host name of this URL (IP) is blacklisted", //hostBlacklisted 
      "The IP is blacklisted", //ipBlacklisted
      "Too many simultaneously connected clients", //tooManyClients
      "Validation on the redirection session failed",    //redirectSessionFailed
      "Validation on the http session failed", // httpSessionFailed
      "Client session is expired" //clientSessionExpired 
  };
  /**
   * Pairs each code with an index into messages; lookup is a linear search, and the first matching
   * row wins.
   */
  private static final int [][] codeToMessageIndex = {
      {invalidParams, 0},    //invalidParams
      {remoteAccessRejected, 1},    //remoteAccessRejected
      {invalidCredentials, 2},    //invalidCredentials
      {accountBlacklisted, 3},    //accountBlacklisted
      {hostBlacklisted, 4},    //hostBlacklisted 
      {ipBlacklisted, 5},    //ipBlacklisted
      {tooManyClients, 6},    //tooManyClients
      {redirectSessionFailed, 7},    //redirectSessionFailed
      {httpSessionFailed, 8},    // httpSessionFailed
      {clientSessionExpired, 9}    //clientSessionExpired 
  };

  
  static {
      // Only a length check: if the sizes differ, this logs a fatal entry and the class still
      // loads. It cannot catch a pair that points at the wrong message.
      if (messages.length != codeToMessageIndex.length){
          AppLogger.log("Invalid descriptors",
                  AppLogger.LogLevel.FATAL, true);
      }
  }

  /**
   * Creates a <code>MyPCException</code> exception instance.
   * 
   * @param code an error code of the exception.
   */
  public MyPCException(int code){
    super(code);
  }

  /**
   * Creates a <code>MyPCException</code> exception instance.
   * 
   * @param code an error code of the exception.
   * @param msg detailed description of the error.
   */
  public MyPCException(int code, String msg){
    super(code, msg);
  }

  /**
   * Creates a <code>MyPCException</code> exception instance.
   * 
   * @param code an error code of the exception.
   * @param msg detailed description of the error.
   * @param reason the original reason of the exception.
   */
  public MyPCException(int code, String msg, Throwable reason){
    super(code, msg, reason);
  }
  
  /**
   * Returns null for any code not in the table, including unknownSessionError and unknownError.
   */
  public static final String getMessageForCode(int code){
      for (int i = 0; i < codeToMessageIndex.length; i++){
          if (code == codeToMessageIndex[i][0]){
              int msgIndex = codeToMessageIndex[i][1];
              return messages[msgIndex];
          }
      }
      return null;        
  }
  
  @Override
  protected String describeCode(int code){
      String message = getMessageForCode(code);
      if (null == message){
          return super.describeCode(code);
      }else{
          return message;
      }
  }
  
}
