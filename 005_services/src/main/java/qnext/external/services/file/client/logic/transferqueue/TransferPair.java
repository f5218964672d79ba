package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * One file or folder of the queue: its source and target (tag paths), the direction and its state.
 * States: 6 queued; on activation 1 (the local target exists, ask before overwriting) or 2 (go
 * ahead); the answer may set 0 (refused) or 3 (skipped); once the bytes move 4 (download) or 5
 * (upload); at the end 10 (failed, may be retried), 11 (finished) or -102 (cancelled).
 */
public class TransferPair {

    private final Long id;
    private final boolean download;
    private final KPath sourcePath;
    private final KPath targetPath;
    private PersistentFile file;
    private TransferListener listener;
    private int retryCount;

    /**
     * Volatile because the state is read from threads other than the one setting it; the other
     * flags are not. A new pair starts queued (6).
     */
    private volatile int state = 6;
    private KMessageStatus status;
    private SystemPath activePath;
    private boolean started;
    private boolean running;
    private boolean paused;
    private boolean waiting;

    /** A new transfer of the source item to the target path. */
    public TransferPair(Long id, PersistentFile file, boolean download, KPath source, KPath target,
                        TransferListener listener) {
        this.id = id;
        this.file = file;
        this.download = download;
        this.sourcePath = source;
        this.targetPath = target;
        this.listener = listener;
    }

    /** The retry of a pending transfer under the id it is requested again with. */
    public TransferPair(Long id, TransferPair pending, KPath source, KPath target) {
        this(id, pending.file, pending.download, source, target, pending.listener);
        // The retry keeps the pending entry's file, listener and retry count. State goes back to 6
        // and no status is carried over.
        this.retryCount = pending.retryCount;
    }

    /** The pending entry kept for a retry of a finished transfer, with its local and remote path. */
    public TransferPair(TransferPair finished, SystemPath local, VirtualPath remote) {
        // Source and target follow the direction: a download goes remote to local, an upload local
        // to remote.
        this(finished.id, finished.file, finished.download,
             finished.download ? remote : local, finished.download ? local : remote, finished.listener);
        // The count goes up by one per retry. The status is kept, so getStatus() still shows the
        // failure reason until a new status is set.
        this.retryCount = finished.retryCount + 1;
        this.status = finished.status;
    }

    public Long getId() {
        return id;
    }

    public boolean isDownload() {
        return download;
    }

    public boolean isUpload() {
        return !download;
    }

    public KPath getSourcePath() {
        return sourcePath;
    }

    public KPath getTargetPath() {
        return targetPath;
    }

    public PersistentFile getFile() {
        return file;
    }

    public void setFile(PersistentFile file) {
        this.file = file;
    }

    public boolean isFolder() {
        return null != file && file.isDirectory();
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /** The path on this machine: the target of a download, the source of an upload. */
    private KPath getLocalPath() {
        return download ? targetPath : sourcePath;
    }

    /** The path on the contact's side, in virtual form. */
    public VirtualPath getVirtualPath() {
        // The contact's side: the source of a download, the target of an upload.
        return VirtualPath.of(download ? sourcePath : targetPath, "%%");
    }

    public SystemPath getSystemPath(FileManager translator, int queueId) {
        // A local path that is already a SystemPath is used as it is. Otherwise it is resolved
        // through the queue's tags, which may give null.
        if (getLocalPath() instanceof SystemPath) {
            return (SystemPath) getLocalPath();
        }
        return translator.findPathSystem(queueId, getLocalPath());
    }

    public SystemPath translateToSystemPath(FileManager translator, int queueId) {
        return getSystemPath(translator, queueId);
    }

    public boolean hasVirtualPath(FileManager translator, int queueId) {
        return null != getSystemPath(translator, queueId);
    }

    public long getLocalSize(FileManager translator, int queueId) {
        SystemPath local = getSystemPath(translator, queueId);
        // Size 0 when the local path cannot be resolved. File.length() also gives 0 for a missing
        // file.
        return (null == local) ? 0 : local.toFile().length();
    }

    /** What a saved queue keeps of this transfer, or null when its local path is gone. */
    public KFSPersistentPairInfo getPersistentInfo(FileManager translator, int queueId) {
        SystemPath local = getSystemPath(translator, queueId);
        if (null == local) {
            return null;
        }
        return new KFSPersistentPairInfo(local, getVirtualPath(), file, download);
    }

    public void removeFileEntry(FileManager translator, int queueId) {
        SystemPath local = getSystemPath(translator, queueId);
        if (null != local) {
            translator.dropPath(local);
        }
    }

    public void removeFolderEntry(FileManager translator, int queueId) {
        SystemPath local = getSystemPath(translator, queueId);
        if (null != local) {
            translator.dropPath(local);
        }
    }

    /** The pair leaves the queue to work on this local path; the overwrite question is set. */
    void setActivePath(SystemPath path) {
        activePath = path;
        // Only a download onto an existing file asks first (1). A missing target, a folder target
        // and every upload go ahead (2).
        state = (download && path.toFile().isFile()) ? 1 : 2;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The code the queue shows: the reason of a failure, else the state (queued and not held: 0, waiting). */
    public int getStatus() {
        // A failed status shows its reason. A queued pair not held shows 0, a held one 6, and
        // every other pair its state.
        return (null != status && false == status.isSucceed()) ? status.getReason() : (6 == state && false == paused) ? 0 : state;
    }

    public void setStatus(KMessageStatus status) {
        this.status = status;
        // The listener hears every status set, successful ones included.
        if (null != listener) {
            listener.reportStatus(status);
        }
    }

    /** The overwrite was already decided, so the transfer starts without asking. */
    public boolean isAutoStart() {
        return 2 == state;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isResolving() {
        // Resolving means waiting, or awaiting the overwrite answer (state 1).
        return waiting || 1 == state;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** A queued transfer held by the user may be dropped. */
    public boolean canCancel() {
        return paused;
    }

    public void markRunning() {
        started = true;
        waiting = false;
        // Running state is 4 for a download, 5 for an upload. onFileStarted is sent only after
        // setActivePath gave the pair a local path.
        state = download ? 4 : 5;
        if (null != listener && null != activePath) {
            listener.onFileStarted(activePath, download);
        }
    }

    public void markPaused() {
        end(10);
    }

    public void markError() {
        end(11);
    }

    public void markCancelled() {
        end(-102);
    }

    private void end(int endState) {
        // Checked before the state changes, so onFileFinished is sent once. A pair already at 10,
        // 11 or -102 changes state without telling the listener again.
        boolean wasEnded = isTerminal() || isFailed();
        state = endState;
        running = false;
        if (false == wasEnded && null != listener && null != activePath) {
            listener.onFileFinished(activePath, download);
        }
    }

    /**
     * Clears the run flags before the pair is finished or requested again; started stays, so a
     * finish still cancels the host's transfer.
     */
    public void reset() {
        // paused and started are left as they are.
        running = false;
        waiting = false;
    }

    public boolean isCancelled() {
        return -102 == state;
    }

    public boolean isFailed() {
        return 10 == state;
    }

    public boolean isFinished() {
        return 11 == state;
    }

    public boolean isTerminal() {
        return isFinished() || isCancelled();
    }

    /** An ended transfer no longer claims its paths. */
    public boolean isExcluded() {
        // A failed pair (10) still claims its paths, so it may be retried.
        return isTerminal();
    }

    public boolean isHidden() {
        return isCancelled();
    }

    public String toString() {
        return "TransferPair[" + id + (download ? " down " : " up ") + sourcePath + " -> " + targetPath
                + " state " + state + "]";
    }
}
