/*
 * Connects the application to a peer-node file transfer service. init obtains the service through
 * the client or service API, and the request methods pass calls on to it: sending, registering
 * files, adding and resolving virtual tag names, and confirming views. As the service's monitor,
 * it receives event updates and receive confirmations, wraps each event in a FileTransferInfo and
 * hands it to the one listener. Update and finish notices are delivered on the Swing event
 * dispatch thread. Registered paths are recorded so that finished receives and unregisterAll can
 * release them. Several request methods use the service directly, so init must succeed before they
 * are called.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.util.common.filesystem.FilePath;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

public class KFileTransfer implements FileTransferAPI.FileTransferMonitor {

  public static final int QUERY_REPLACE     = 0;
  public static final int AUTO_REPLACE      = 1;

  /**
   * Read once when the class loads, so later changes to the logging settings do not affect it.
   * FileTransferInfo shares this flag because it has package access.
   */
  static final boolean toTRACE = ErrorLog.isEnabled("FileTransfer", false);

  /**
   * Also fixed at class load; it decides whether the request methods run assertEventThread.
   */
  private static final boolean validateThreads = ErrorLog.isEnabled("FileTransferValidateThread", false);

  // All registered by application files go into this list.
  private final LinkedList<String> registeredFiles = new LinkedList<String>();

  /**
   * onEventUpdated and onEventFinished run on the event dispatch thread. onConfirmReceive runs on
   * whatever thread calls confirmReceive, and its return value becomes confirmReceive's result.
   */
  public interface FileTransferListener {
    void onEventUpdated(FileTransferInfo info, boolean added);
    void onEventFinished(FileTransferInfo info);
    boolean onConfirmReceive(FileTransferInfo info);
  }

  //
  // Locks for FileEvent synchronization.
  //
  private final Object eventLock = new Object();

  /**
   * Makes confirmReceive calls wait for one another. It is separate from eventLock, so a
   * confirmation never waits behind an event update.
   */
  private final Object receiveLock = new Object();

  /**
   * Can be null; in that case callbacks are skipped and confirmReceive answers true.
   */
  private FileTransferListener listener;

  private FileTransferAPI api;

  /**
   * Stays false until init sees a ServiceAPI. It sets the side name used in traces and exempts the
   * server side from the thread check.
   */
  private boolean serverSide;

  /**
   * A null event is ignored. One info object is shared by both callbacks. Called off the event
   * dispatch thread, the callbacks are queued with invokeLater, in order, so the listener sees the
   * update before the finish notice; the listener field is read when each runnable runs. Only the
   * queued path catches listener exceptions. On the event dispatch thread they reach the caller.
   */
  public void updateEvent(final FileEvent peerNodeEvent, final boolean added) {
    synchronized (eventLock) {
      if (peerNodeEvent == null) {
        return;
      }

      final FileTransferInfo info = toInfo(peerNodeEvent);

      if(toTRACE) {
        trace("updateEvent: " + ErrorLog.describe(peerNodeEvent) + " " + info);
      }

      if (false == SwingUtilities.isEventDispatchThread()) {
              SwingUtilities.invokeLater(new Runnable(){
                      public void run(){
                              try {
                        if (listener != null) {
                          listener.onEventUpdated(info, added);
                        }
                      } catch (Throwable th) {
                        ErrorLog.logException(th, ErrorLog.ErrorLevel.EXCEPTION);
                      }
                      }
              });
      }
      else {
                if (listener != null) {
                        listener.onEventUpdated(info, added);
                }
      }
      // On the receiving side, the receive path is unregistered here on the calling thread, so
      // this happens before a queued onEventFinished runs.
      if(info.isFinished()) {
        if(!info.isSender()) {
         removeRegistered(peerNodeEvent.getReceivePath());
        }
        if (false == SwingUtilities.isEventDispatchThread()) {
                        SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                                    try {
                                          if (listener != null) {
                                                  listener.onEventFinished(info);
                                          }
                                    } catch (Throwable th) {
                                          ErrorLog.logException(th, ErrorLog.ErrorLevel.EXCEPTION);
                                    }
                    }
                        });
      }
      else {
                  if (listener != null) {
                          listener.onEventFinished(info);
                  }
      }
      }
    }
  }

  // This method is called to ask the confirmation in the QClient
  public boolean confirmReceive(final FileEvent peerNodeEvent) {
    // When there is no listener, or the listener throws, the answer stays true.
    boolean result = true;
    synchronized(receiveLock) {
      if (listener != null) {
        try {
          final FileTransferInfo info = toInfo(peerNodeEvent);
          result = listener.onConfirmReceive(info);
          if(toTRACE) {
            trace("confirmFileReceive: " + ErrorLog.describe(peerNodeEvent) + " " + info + " returns " + result);
          }
        } catch (Throwable th) {
          ErrorLog.logException(th, ErrorLog.ErrorLevel.EXCEPTION);
        }
      }
    }
    return result;
  }

  /**
   * Returns true only when the lookup returns a FileTransferAPI; null, any other object, or an
   * exception leaves the service as it was. ClientAPI is tested first, so an object that is both
   * counts as the client side. serverSide is set even when the lookup yields no service.
   */
  public boolean init(CommonAPI commonApi) {
    boolean result = false;
    try {
      Object o = null;
      if(commonApi instanceof ClientAPI) {
        o = ((ClientAPI)commonApi).accessPeerNodeAPI("File Transfer");
        serverSide = false;
      }
      else {
        if(commonApi instanceof ServiceAPI) {
          o = ((ServiceAPI)commonApi).accessPeerNodeAPI("File Transfer");
          serverSide = true;
        }
      }

      if(o instanceof FileTransferAPI) {
        api = (FileTransferAPI)o;
        result = true;
      }
    }
    catch(Exception e) {
      ErrorLog.logException(e);
    }

    return result;
  }

  public boolean isServerSide() {
    return serverSide;
  }

  public void setFileListener(FileTransferListener listener) {
    this.listener = listener;
  }
  
  /**
   * Returns false without a service. A source path with an empty directory part is resolved
   * against the default directory. The destination is prepared before the send, and this object is
   * passed as the monitor, so the transfer's events come back through updateEvent.
   */
  public boolean sendFileAbsolute(int queueID, FilePath srcPath, FilePath destPath, int queueOption) {
      boolean returnVal = false;
      if(true == toTRACE) {
          trace("sendFileAbsolute: " + srcPath + "; dest: " + destPath);
      }
 
      if (api != null) {
      if (true == validateThreads) {
        assertEventThread();
      }
      
      String tempSrcAbsoluteRoot = srcPath.getDirectory();
      if(tempSrcAbsoluteRoot.length() == 0)
      {
	  tempSrcAbsoluteRoot = FilePath.getDefaultDirectory();
      }
      
      destPath.prepare();
      
      returnVal = api.sendFile(queueID, srcPath.getPath(), tempSrcAbsoluteRoot, destPath.getPath(), this, true,
            queueOption);
      }
      
      return returnVal;
  }
  
  /**
   * The path is registered with the service first and then recorded. Nothing happens without a
   * service. The list keeps duplicates, so a path registered twice stays listed after one
   * unregister.
   */
  public void registerFile(FilePath filePath) {
    if (api != null) {
                  api.registerFile(filePath.getPath(), this);
                  synchronized (registeredFiles) {
            if(true == toTRACE) {
              trace("Register file: " + filePath.getPath());
            }
                    registeredFiles.add(filePath.getPath());
                  }
    }
  }

  /**
   * Unregisters the path from the service and removes one recorded copy of it.
   */
  public void unregisterFile(FilePath filePath) {
    removeRegistered(filePath.getPath());
  }

  /**
   * Returns null when there is no service or no matching event; each match gets a new wrapper.
   */
  public FileTransferInfo findAbsoluteEvent(int queueID, FilePath filePath, boolean looser) {
          FileEvent peerNodeEvent = null;
          if (api != null) {
      if (true == validateThreads) {
        assertEventThread();
      }
      
            peerNodeEvent = api.findAbsoluteEvent(queueID, filePath.getPath(), looser);
      if(peerNodeEvent != null) {
        return toInfo(peerNodeEvent);
      }
    }
    return null;
  }

  /**
   * Maps prefixName to the local directory string from dir.toPath(false) within the given queue.
   */
  public void addTagName(int queueID, String prefixName, PathConverter dir) {
        String strLocalPath      = dir.toPath(false);
        if(true == toTRACE) {
             trace("addTagName: " + strLocalPath + " -> " + prefixName);
        }
        
    if (true == validateThreads) {
       assertEventThread();
    }
    api.addVirtual(queueID, prefixName, strLocalPath);
  }

  public void removeTagName(int queueID, String prefixName) {
         if(true == toTRACE) {
             trace("removeTagName: " + prefixName);
         }
         
         if (true == validateThreads) {
         assertEventThread();
         }
         
    api.removeVirtual(queueID, prefixName);
  }

  // This method is atention, must be called ONLY from the EVENT-Dispatch thread
  public PathConverter getSystemPathFromTag(int queueID, FilePath filePath) {
       // The part of the path after its root is appended to the local directory mapped to that
       // root. For root "docs" and path "docs/a.txt", "/a.txt" is appended. This assumes the path
       // starts with its root. Throwables are printed, not rethrown.
       String strVirtualPath = filePath.getRootPath();
       String strFileAddr    = filePath.getPath();
       PathConverter returnVal   = null;

        try
               {
               if (true == validateThreads) {
               assertEventThread();
       }
                       String strLocalPath = api.getVirtual(queueID, strVirtualPath);
                       if(null != strLocalPath)
                       {
                               returnVal = new PathConverter(strLocalPath);
                               returnVal.appendPath(strFileAddr.substring(strVirtualPath.length()));
                       }
                       else // This should never arrives in ideal case
                       {
                               returnVal = null;
                               ErrorLog.log("Can't find virtual path from FTAPI, it is allready removed : " + filePath, ErrorLog.ErrorLevel.WARNING, false);
                       }
               }
               catch(Throwable e)
               {
                       e.printStackTrace();
               }
              if(true == toTRACE) {
             trace("getSystemPathFromTag: " + queueID + ": '" + filePath + "' -> '" + returnVal + '\'');
              }
       return returnVal;
  }

  // This method is atention, must be called ONLY from the EVENT-Dispatch thread
  public boolean isExistVirtualPath(int queueID, FilePath filePath) {
       // True only when the service has a mapping for the path's root; a missing mapping or any
       // throwable gives false.
       String strVirtualPath = filePath.getRootPath();
       String strLocalPath = null;
       try {
        if (true == validateThreads) {
           assertEventThread();
        }
                    strLocalPath = api.getVirtual(queueID, strVirtualPath);
                        if(null == strLocalPath) {
                                return false;
               }
       }
       catch(Throwable e) {
          e.printStackTrace();
      return false;
     }
        return true;
  }
  
  public void confirmView(File f)
  {
     if (true == validateThreads) {
           assertEventThread();
        }
       api.confirmView(f);
  }

  /**
   * Creates a new wrapper on each call, so two infos for the same event are different objects.
   */
  private FileTransferInfo toInfo(FileEvent peerNodeEvent) {
    return new FileTransferInfo(peerNodeEvent);
  }
  
  private void trace(String msg)
  {
      if(KFileTransfer.toTRACE) {
    ErrorLog.trace("FTAPI " + getSideName() +  " " + msg);
      }
  }

  /**
   * Lists the recorded paths that were never released, and only when tracing is on.
   */
  public void dumpRegisteredFiles()
  {
    if(toTRACE)
    {
    synchronized (registeredFiles)
    {
      if(registeredFiles.size() > 0)
      {
        ErrorLog.trace("==================== " + getSideName() +  " - dumpRegisteredFiles() ====================");
              ErrorLog.trace("!!! There are " + registeredFiles.size() + " unregistered files left:");
        for(String s: registeredFiles)
              {
          ErrorLog.trace("   " + s);
              }
        ErrorLog.trace("========================== dumpRegisteredFiles() =======================");
      }
      else
      {
        ErrorLog.trace("==================== " + getSideName() +  " - dumpRegisteredFiles() - NO ===============");
      }
    }
  }
  }

  /**
   * Unregisters each recorded path and empties the list while holding its lock. Without a service
   * the list is left as it is.
   */
  public void unregisterAll()
  {
        if (api != null) {
                  synchronized (registeredFiles)
                  {
                          for(Iterator<String> i = registeredFiles.iterator(); i.hasNext();)
                          {
                                  String s = i.next();
                                  api.unregisterFile(s);
                                  i.remove();
          if(toTRACE)
          {
                                  trace("Removing on close: " + s);
          }
                          }
                  }
        }
  }

  /**
   * The service call is made outside the list's lock. The list entry is removed even when there is
   * no service.
   */
  private void removeRegistered(final String path)
  {
        if(api != null)
        {
              api.unregisterFile(path);
        }
        synchronized (registeredFiles)
        {
          if(true == toTRACE)
          {
                  trace("Unregister file: " + path);
          }
              registeredFiles.remove(path);
        }
  }

  private String getSideName() {
    return isServerSide() ? "Server" : "Client";
  }

  // Logs an error when called on the client side outside the event dispatch thread
  private final void assertEventThread() {
     if ( true == validateThreads ) {
        if ( false == serverSide    && false ==  SwingUtilities.isEventDispatchThread() ) {
    ErrorLog.log("Not event dispatch thread in FTAPI. Possible deadlock!", ErrorLog.ErrorLevel.ERROR, true);
     }
  }
  }
}
