/*
 * Wraps a SecureConnection as a buffered byte stream for native callers and pairs it with an
 * HTTPConnect session that is closed along with it. Data moves through the fixed bufIn and bufOut
 * arrays: read fills bufIn and returns the count, and write sends the first length bytes of bufOut
 * and flushes. The private I/O methods catch and log I/O failures and report them as return values
 * (-1, false or a status number). Opening and closing are each logged with the remote address.
 */
package qnext.external.services.qnextmypc.jni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import qnext.client.http.HTTPConnect;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureConnection;
import qnext.external.services.common.logging.AppLogger;

public class KMyPCNativeSocket {
 /**
  * JNI static initializer.
  */
 public static native int initStatic();
 
 
 private static final int OP_SET_TIMEOUT = 1;
 private static final int OP_CLOSE_STREAMS = 2;
 private static final int DEFAULT_IN_BUFFER_SIZE= 32*1024;
 private static final int DEFAULT_OUT_BUFFER_SIZE= 32*1024;
 
 private final static int RESULT_ERROR = -1;
 private final static int RESULT_OK = 0;
 private HTTPConnect session;
 
 private SecureConnection connection;
 
 private InputStream in;
 private BufferedInputStream bufferedIn;

 private OutputStream out;
 private BufferedOutputStream bufferedOut;
 
 private byte[] bufIn;
 private byte[] bufOut;

 private static final boolean DEBUG= false;
 
 private int bytesWritten= 0;
 private int bytesRead= 0;
 
 public KMyPCNativeSocket(SecureConnection connection, HTTPConnect session) throws IOException {

  this.connection = connection;
  // The timeout is set to 0 before the streams are taken; setPrpertyInt can change it later.
  this.connection.setTimeout(0);
  this.in = this.connection.getInputStream();
  this.out = this.connection.getOutputStream();
  // The stream buffers and byte arrays are all 32768 bytes. A longer length in read or write
  // throws inside their try blocks and is reported as -1 or false.
  this.bufferedOut = new BufferedOutputStream(out, DEFAULT_OUT_BUFFER_SIZE);
  this.bufferedIn = new BufferedInputStream(in, DEFAULT_IN_BUFFER_SIZE);

  // Initialize Array buffers...
  this.bufIn = new byte[DEFAULT_IN_BUFFER_SIZE];
  this.bufOut = new byte[DEFAULT_OUT_BUFFER_SIZE];

  this.session = session;
  // session opened event
  qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_SOCKET_CREATED,this.getInetAddress());
 } 

 
 /**
  * Returns the address of the connected client.
  */
 public String getInetAddress() {
  return this.connection.getRemoteAddress();
 }

 /**
  * This routing is an agent
  * for setting various properties 
  * used by JNI implementation.
  */
 private int setPrpertyInt(int type, int val)
 {
  // OP_SET_TIMEOUT (1) sets the connection timeout, and OP_CLOSE_STREAMS (2) closes only the input
  // streams, leaving the output and the connection open. Returns 0 on success, 23 or 7 when the
  // respective operation fails, and 3 for an unknown type.
  int retVal= RESULT_ERROR;
  switch (type) {

   case OP_SET_TIMEOUT:
   retVal=RESULT_OK;
   try {
    connection.setTimeout(val);
   } catch(Throwable t) {
    AppLogger.logException( t, "Can not set socket timeout"
                  , AppLogger.LogLevel.ERROR);
    retVal= 23;
   }
   break;

   case OP_CLOSE_STREAMS:
   retVal=RESULT_OK;
   try {
    // The buffered stream is closed first, then the raw stream beneath it.
    bufferedIn.close();
    in.close();
   } catch(Throwable t) {
    AppLogger.logException( t, "Can not set socket timeout"
                  , AppLogger.LogLevel.ERROR);
    retVal= 7;
   }
   break;
   
   default:
    retVal= 3;
   break;
  }
  return retVal;
 }
 
 public void close() {

  // If connection.close throws IOException, it is logged and the method returns. The finally block
  // still releases the session and logs the close, and it also runs when connection is null.
  try {
   if( null != connection ){
    connection.close();
   }

  } catch (IOException cause) {
   MyPCTrace.logException(cause);
   return;
  }
  // Always should be executed
  finally {
   if (true == MyPCTrace.TRACE_AUTH) {
    MyPCTrace.trace("Closing the client sesion " + "UID: " + session.getSourceUID());
   }
   
   // Release the client session
   session.closeSession();
   
   // session closed event
   qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_SOCKET_CLOSED,this.getInetAddress());
  }
 }
 
 private int flush() {
  // A failed flush also closes the HTTP session but leaves the connection open; returns 0 on
  // success or -1.
  int retVal= RESULT_ERROR;
  
  try {
   bufferedOut.flush();
   retVal= RESULT_OK;
  }
  catch (IOException cause) {
   MyPCTrace.logException(cause);
   
   session.closeSession();
  }
  
  return retVal;
 }

 private int read(int length) {
  // Returns how many bytes were placed at the start of bufIn, which may be fewer than length, or
  // -1 at end of stream, on timeout or on any exception.
  int lengthRead= -1;
  
  try {
   lengthRead = bufferedIn.read(bufIn,0,length);   
  } catch (SocketTimeoutException cause) {
            MyPCTrace.logException(cause);
   lengthRead = -1;
  }
  catch (IOException cause) {
   lengthRead = -1;
            MyPCTrace.logException(cause);
  }
  catch (Exception cause) {
   lengthRead = -1;
            MyPCTrace.logException(cause);
  }
  
  return lengthRead;
 }

 private boolean write(int length) {
  boolean retVal= false;
  
  // Writing on a closed socket always fails.
  if( connection.isClosed() ) {
   AppLogger.log( "Tying to write on closed socket"
     ,AppLogger.LogLevel.WARNING,false);
   return retVal;
  }
  
  // Each write is flushed at once, so no bytes stay in bufferedOut between calls; any exception
  // gives false.
  try {
   bufferedOut.write(bufOut, 0, length);
   bufferedOut.flush();
   retVal = true;
  }
  catch (IOException cause) {
   MyPCTrace.logException(cause);
   retVal = false;
  }
  catch (Exception cause) {
   retVal = false;
   MyPCTrace.logException(cause);
  }
  
  return retVal;
 }

 private int availableRead() {
  // Counts the bytes readable without blocking, from the buffer plus the underlying stream. Any
  // exception or Error gives -1, and an Error is logged through logError.
  int val= -1;
  try {
   val = bufferedIn.available();
  } catch (IOException cause){
   MyPCTrace.logException(cause);
   val = -1;
  }
  catch (Exception cause) {
   MyPCTrace.logException(cause);
   val = -1;
  }
  catch (Error cause) {
   MyPCTrace.logError(cause);
   val = -1;
  }
  return val;
 }
}
