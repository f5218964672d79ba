/*
 * Turns each queued file pair into one download or upload request on the transfer handler. Before
 * asking, handleFile tags the local parent directory and adds one item and one file to the
 * inherited counts. A refused request takes them back off. Files are handled only between start()
 * and either the end of the recursion or cancel(). When the base class decides the operation has
 * finished, notifyFinished() clears pending and takes the operation off its transfer queue.
 */
package qnext.external.services.file.client.logic;

import java.util.Enumeration;

import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferQueue;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

/**
 * Base for operations that hand single files to a TransferQueueHandler; it only accepts files between
 * start() and the end of recursion or a cancel.
 */
public abstract class FileTransferOperation extends TransferOperation {

    TransferQueue transferQueue;
    TransferQueueHandler transferHandler;

    // Current state of this transfer operation is running
    private volatile boolean running = false;

    // Set when the transfer handler has accepted a download/upload
    private volatile boolean pending = false;


    FileTransferOperation(TransferQueue transferQueue,
        TransferQueueHandler transferHandler,
        CommandHandler listener, TransferStore store) {
        super(listener, store);

        this.transferQueue = transferQueue;
        this.transferHandler = transferHandler;
        setState(STATE_ACTIVE);
    }


    public boolean isRunning() { return running; }

    public boolean isPending() { return pending; }


    void start() {
        running = true;
    }


    /**
     * Ignored unless running. Any failure inside is only logged, including a pair whose paths are
     * not a SystemPath and a VirtualPath.
     */
    public void handleFile(Long id, KFSPersistentPairInfo pairInfo) {
        if (running == false)
            return;

        try {
            SystemPath srcTagFullName = (SystemPath) pairInfo.getSrcTagFullName();
            VirtualPath destTagFullName = (VirtualPath) pairInfo.getDestTagFullName();
            SystemPath srcPath = srcTagFullName.getParent();
            // The tag must exist before findPathTag looks it up below. addPath skips a directory
            // that is already tagged, so each directory keeps one tag.
            addPath(srcPath);
            super.updateCounts(1, 1, false);

            PersistentFile remotePersistentFile = pairInfo.getRemotePersistentFile();
            // The pair's source is the local path and its destination the remote one. For a
            // download the roles swap: the remote path is sent as the source and the local
            // directory's tag as the destination.
            if (false != pairInfo.isDownload()) {
                KPath srcTagPath;
                if (false != remotePersistentFile.isFile() &&
                    false != remotePersistentFile.getVirtualPath().getParentPath().isRoot()) {
                    // a file directly below the root is addressed by its item name only
                    srcTagPath = new KPath(destTagFullName.getItemName());
                } else {
                    srcTagPath = destTagFullName.toKPath();
                }
                String srcTag = findPathTag(srcPath);
                // The download target is only the tag of the local parent directory, such as
                // "%%7%%", not a full file path.
                KPath destTagPath = new KPath(srcTag);

                FileManager.log("KFSNetTransferFiles.handleFile() - DWN: srcTagFullName = " +
                    srcTagPath + "; destTagPath = " + destTagPath);

                if (transferHandler.downloadFile(id, pairInfo.getRemotePersistentFile(), srcTagPath, destTagPath, this))
                    pending = true;
                else
                    decrementTotalCount();
            } else {

                String srcTag = findPathTag(srcPath);
                // Upload source example: with the local parent tagged "%%7%%" and item "a.txt",
                // this gives the KPath of "%%7%%" and "a.txt". The destination is the remote
                // parent directory.
                KPath srcTagPath = new KPath(srcTag, srcTagFullName.getItemName());
                KPath destTagPath = destTagFullName.getParentPath().toKPath();

                FileManager.log("KFSNetTransferFiles.handleFile() - UPL: srcTagFullName = " +
                    srcTagPath + "; destTagPath = " + destTagPath);

                if (transferHandler.uploadFile(id, srcTagPath, destTagPath, this))
                    pending = true;
                else
                    decrementTotalCount();
            }

        } catch (Throwable t) { DebugLog.logException(t, DebugLog.Level.ERROR); }
    } // handleFile()


    public boolean accepts(KFSTransferData td) { return true; }


    @Override
    public void onRecurseFinished(final boolean canceled) {
        // this call updates just the recurse state of the op
        super.updateCounts(0, 0, true);

        // The updateCounts above removes the single item that the base constructor starts with,
        // which stands for the unfinished walk. After running is cleared, later files are ignored.
        running = false;

        super.onRecurseFinished(canceled);
    }


    @Override
    public void clear() { }


    /**
     * Linear scan of pathTags by value. Returns the matching key, or null when the path has no
     * tag.
     */
    private String findPathTag(SystemPath path1) {
        String pathTag = null;
        Enumeration enumerator = pathTags.keys();
        while (enumerator.hasMoreElements()) {
            String key1 = (String) enumerator.nextElement();
            SystemPath path2 = (SystemPath) pathTags.get(key1);
            if (path2.equals(path1)) {
                pathTag = key1;
                break;
            }
        }
        return pathTag;
    }


    @Override
    public void cancel() {
        super.cancel();

        running = false;
        // super.cancel() may already have finished the operation and cleared pending. Both flags
        // are still cleared here so no further file is handled.
        pending = false;
    }


    @Override
    protected void notifyFinished() {
        pending = false;

        // A failed removal is only logged, so the base class still drops the tags and sends the
        // saved statuses.
        if (null != transferQueue) {
            // tell the transferQueue that this op has finished
            try { transferQueue.removeTransfer(this); } catch (Throwable t) {
                DebugLog.logException(t, DebugLog.Level.ERROR);
            }
        }
    }

}
