/*
 * Wraps one peer node transfer event and exposes its progress, plus pause, resume and cancel
 * controls. The constructor fixes the local file path, chosen by transfer direction, and the
 * destination path. Every other getter reads the wrapped event live, so values change as the
 * transfer runs. isFinal passes the current status to the static isFinalStatus test, which
 * KFileTransfer uses to decide when a transfer has ended. Tracing uses the same switch as
 * KFileTransfer.
 */
package qnext.external.services.common.network.filetransfer;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;

/**
 * Wraps a FileEvent object. The main methods are:
 * <p/>
 * -- getStatus() returns the status like sending, error etc.
 * <p/>
 * -- isFinalStatus() says if the event is finished
 * <p/>
 * -- isFinal() tests if the event is finished
 */
public class FileTransferInfo {

    private final FileEvent event;
    private final FilePath filePath;
    private final KPath destination;

    public FileTransferInfo(FileEvent event) {
        this.event = event;
        // The field is assigned first, but a null event still fails here before any path is read
        // from it.
        if (null == event) {
            throw new NullPointerException("event cannot be null");
        }
            // A sender reports the file it sends and a receiver the file it writes, so getFilePath
            // names the local file in both cases.
            if( event.isSender() ) {
                filePath = new FilePath( event.getSendPath() );
            }
            else {
                filePath = new FilePath( event.getReceivePath() );
            }
        destination = new KPath( event.getDestinationPath() );
    }

    public FilePath getFilePath() {
        return filePath;
    }

    public KPath getDestination() {
        return destination;
    }

    public int getPercent() {
        return event.getPercent();
    }

    public int getUid() {
        return event.getUID();
    }

    public int getBps() {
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

    public boolean isFinal() {
        return isFinalStatus( getStatus() );
    }

    public void cancel() {
        if (true == KFileTransfer.toTRACE) trace("Request CANCEL");
        event.cancel();
    }

    public void pause() {
        if (true == KFileTransfer.toTRACE) trace("Request PAUSE");
        event.pause();
    }

    public void unpause() {
        if (true == KFileTransfer.toTRACE) trace("Request UNPAUSE");
        event.unpause();
    }

    /**
     * Only status codes 3, 10 and 11 count as final. Any other code, including unknown ones, is
     * treated as still in progress.
     */
    public static boolean isFinalStatus(int status) {
        return (status == 11) || (status == 10)

                || (status == 3);


    }

    /**
     * Each call reads the event again, so trace output shows the state at the moment of logging.
     */
    public String toString() {
        return "src=" + getFilePath() + "; dst=" + getDestination() + "; status=" + getStatus() +
                "; reason=" + getReason() + "; active=" + isActive() + "; processing=" + isProcessing() +
                "; progress=" + getPercent() + "; bytes=" + getBytesProcessed() + "; sender=" + isSender();
    }

    /**
     * The message is followed by toString, so each trace line carries the transfer's current
     * state.
     */
    private void trace(String message) {
        if (KFileTransfer.toTRACE) {
          Debug.printLn("FTAPI " + message + ": " + this);
        }
    }
}
