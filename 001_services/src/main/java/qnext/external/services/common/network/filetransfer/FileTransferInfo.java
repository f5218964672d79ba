/*
 * Wraps one FileEvent as a view for file transfer listeners. The local and remote paths are
 * converted once, in the constructor. The status, progress and size getters read the live event
 * each time, so their values change while the transfer runs. cancel, pause and unpause pass
 * straight to the event and trace the request first when file transfer tracing is on.
 */
package qnext.external.services.common.network.filetransfer;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.util.common.filesystem.FilePath;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.peernode.transfer.FileEvent;

public class FileTransferInfo {

  private final PathConverter localPath;
  private final FilePath remotePath;

  private final FileEvent event;

  /**
   * Throws NullPointerException for a null event. The local path is the event's send path on the
   * sending side and its receive path otherwise. The remote path is always the destination path.
   */
  public FileTransferInfo(FileEvent event) {
    this.event = event;
    if(event == null) {
      throw new NullPointerException("event cannot be null");
    }

    if (event.isSender()) {
      localPath = new PathConverter(event.getSendPath());
    } else {
      localPath = new PathConverter(event.getReceivePath());
    }
    remotePath = new FilePath(event.getDestinationPath());
  }
  
  public PathConverter getLocalPath() {
    return localPath;
  }

  public FilePath getRemotePath() {
    return remotePath;
  }

  public int getPercent() {
          return event.getPercent();
  }

  public int getUid(){
          return event.getUID();
  }

  public int getBps(){
          return event.getBPS();
  }

  public long getSize() {
    return event.getSize();
  }
  
  public int getStatus() {
    return event.getStatus();
  }
  
  public int getReason() {
    return event.getReason();
  }

  public boolean isSender() {
          return event.isSender();
  }

  public boolean isActive() {
    return event.isActive();
  }

  public boolean isProcessing() {
    return event.isProcessing();
  }

  public boolean isPaused() {
    return event.isPaused();
  }
    
  public long getBytesProcessed() {
    return event.getBytesProcessed();
  }
  
  public long getBytesExisting() {
    return event.getBytesExisting();
  }
  
  public boolean isReceiveFileOpened() {
      return event.getReceiveFileOpened();
  }

  
  /**
   * Checks the event's current status, so the answer can change from false to true between calls.
   */
  public boolean isFinished() {
    return isFinalStatus(getStatus());
  }
  
  public void cancel() {
    if(true == KFileTransfer.toTRACE) {
      trace("Request CANCEL");
    }
    event.cancel();
  }

  public void pause() {
    if(true == KFileTransfer.toTRACE) {
      trace("Request PAUSE");
    }
    event.pause();
  }

  public void unpause() {
    if(true == KFileTransfer.toTRACE) {
      trace("Request UNPAUSE");
    }
    event.unpause();
  }
  
  /**
   * Static so callers can test a raw status code without a wrapper. True for exactly three codes.
   */
  public static boolean isFinalStatus(int status) {
    return (status == 11 || status == 10 || status == 3);
  }
  
  @Override
  public String toString() {
    // Built from the live getters, so every call shows the event's current state; trace uses it.
    return "src=" + getLocalPath() + "; dst=" + getRemotePath() + "; status=" + getStatus() + "; reason=" + getReason() + "; active=" + isActive() + "; processing=" + isProcessing() + "; progress=" + getPercent() + "; bytes=" + getBytesProcessed() + "; sender=" + isSender();
  }
  
  private void trace(String msg) {
    if(KFileTransfer.toTRACE) {
      ErrorLog.trace("FTAPI " + msg + ": " + this);          
    }
  }
}
