package qnext.external.services.file.client.logic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

/**
 * This abstract class specifies a file transfer operations
 * procedure.
 *
 * It keeps the path tags, the item and file counts, the active
 * files and the failed statuses of the operation, and calls
 * notifyFinished() once the operation has finished.
*/

public abstract class TransferOperation implements TransferListener,
    ListStateListener {

    private CommandHandler listener;

    // keeps the path tags of the operation.
    private TransferStore store;

    // Map containing path tag strings to SystemPaths
    protected Hashtable pathTags;

    // indicates that this op should terminate execution
    private volatile boolean cancelled = false;

    // indicates that the recurse had finished
    private volatile boolean recurseDone = false;

    // indicates that finished callback has been called
    private volatile boolean finishedCalled = false;

    // used to save statuses until op finished
    private Vector statuses = new Vector();

    // total items for this operation
    private int totalItems;

    // total files for this operation
    private int totalFiles;

    // to deal with concurrent access to transfer state data
    private Object lock = new Object();

    // the files currently being transferred.
    private Hashtable activeFiles = new Hashtable();

    // the current state of the transfer.
    private int state = TransferListener.STATE_ACTIVE;

    /**
     * A batch of more than this many failure statuses is sent as one summary status.
     */
    private static int maxBatchSize = 1;


    protected TransferOperation(CommandHandler listener, TransferStore store) {
        this.listener = listener;
        this.store = store;
        pathTags = new Hashtable();
        // Starts at one item for the root being walked; onRecurseFinished later sets totalItems to
        // totalFiles.
        totalItems = 1;
        totalFiles = 0;
    }


    protected TransferOperation(CommandHandler listener, TransferStore store, SystemPath path) {
        this(listener, store);

        addPath(path);
    }


    protected TransferOperation(CommandHandler listener, TransferStore store, Vector files) {
        this(listener, store);

        for (int i = 0; i < files.size(); i++) {
            PersistentFile collectedFile = (PersistentFile)files.get(i);
            if (null != collectedFile)
                addPath(((SystemPath)collectedFile.getFullName()).getParent());
        }

        // Every non-null file must have a parent path; an empty or all-null list throws.
        if (0 == pathTags.size())
            throw new NullPointerException("items must have absolute path");
    }


    /**
     * Called when the operation indicates that it has finished.
     * To be implemented in subclasses.
     */
    protected abstract void notifyFinished();


    /**
     * Returns the current state of this tranfer.
     */
    public int getState() {
        return state;
    }


    /**
     * This method sets the state of this tranfer.
     */
    public void setState(int theState) {
        state = theState;
    }


    /**
     * Takes a transfer status. Failed statuses with reason 17 or
     * 102 are sent at once, other failed ones are saved until the
     * operation has finished.
     */
    public void reportStatus(KMessageStatus status) {

        // Successful and null statuses are dropped; reasons 17 and 102 are sent at once, and
        // others wait until dispatchStatuses.
        if (status != null && !status.isSucceed()) {

            switch (new Integer(status.getReason()).intValue()) {
                case 17:
                    status.setError(106);
                    listener.execute(2002, status);
                    break;
                case 102:
                    status.setError(102);
                    listener.execute(2002, status);
                    break;
                default:
                    statuses.add(status);
            }
        }
    }


    /**
     * Puts the file in the hashtable as active.
     * @param isDownload specifies the type of transfer,
     *          i.e. "upload or download"
     */
    public void onFileStarted(SystemPath filename, boolean isDownload) {
        synchronized (lock) {
            if (false != isCancelled())
                return;
            activeFiles.put(filename, Boolean.valueOf(isDownload));
            if (null != Config.debugLog)
                logState("onFileStarted", " for " + filename, true);
        }
    }


    /**
     * Removes the file from the active ones and decrements the
     * totals; this may finish or cancel the operation.
     */
    public void onFileFinished(SystemPath fname, boolean isDownload) {
        boolean notify = false;

        synchronized (lock) {
            if (null != Config.debugLog)
                logState("onFileFinished", " for " + fname + " before removing", true);

            // After a cancel, a file that was not active is ignored, so late callbacks do not
            // lower the counts twice.
            Object fileInfo = activeFiles.remove(fname);
            if (false != isCancelled() && null == fileInfo)
                return;

            notify = decrementCounts();
            if (false != notify) {
                if (null != Config.debugLog)
                    logState("onFileFinished", " for " + fname, true);
            } else {
                if (null != Config.debugLog)
                    logState("onFileFinished", " - error", true);
            }
        }

        // Invalid counts end in cancel() instead of a finish check.
        if (false != notify)
            callOnFinished();
        else
            cancel();
    }


    /**
     * Removes the file from the active ones and decrements the
     * totals; once the operation has finished, the saved statuses
     * are sent and notifyFinished() is called.
     */
    public void onFileComplete(SystemPath fname, boolean isDownload) {
        boolean notify = false;

        synchronized (lock) {
            if (null != Config.debugLog)
                logState("onFileFinished", " for " + fname + " before removing", true);

            Object fileInfo = activeFiles.remove(fname);
            if (false != isCancelled() && null == fileInfo)
                return;

            notify = decrementCounts();
            if (false != notify) {
                if (null != Config.debugLog)
                    logState("onFileFinished", " for " + fname, true);
            } else {
                if (null != Config.debugLog)
                    logState("onFileFinished", " - error", true);
            }
        }

        callOnFinished();
    }


    /**
     * Called when all paste items are enumerated, allows
     * for proper termination of the paste operation.
     *
     * @param cancelled  true if the recursion was canceled;
     *        false if the entire recursion was completed.
     */
    public void onRecurseFinished(final boolean cancelled) {
        synchronized (lock) {
            recurseDone = true;
            if (null != Config.debugLog)
                logState("onRecurseFinished", "canceled = " + cancelled, true);

            if (false != areCountsValid())
                totalItems = totalFiles;
            else {
                if (null != Config.debugLog)
                    logState("onRecurseFinished", " - error", true);
            }
        }

        // A canceled recursion finishes here too when no file is active; else later file
        // callbacks drive the end.
        callOnFinished();
    }


    /**
     * Adds to the item and file counts. When oneDirOnly
     * is set, one item is taken off the item count.
     */
    protected void updateCounts(int items, int files, boolean oneDirOnly) {
        boolean notify = false;

        synchronized (lock) {
            if (false != isCancelled())
                return;

            notify = areCountsValid();
            if (false != notify) {
                totalItems += items;
                totalFiles += files;

                if (false != oneDirOnly)
                    totalItems--;

                if (null != Config.debugLog)
                    logState("onNextDirContent", " with items# = " + items +
                        "; new totalItems = " + totalItems, true);
            } else {
                if (null != Config.debugLog)
                    logState("onNextDirContent", " - error", true);
            }
        }

        if (false != notify)
            callOnFinished();
        else
            cancel();
    }


    protected void addItemCounts(int items, int files) {
        updateCounts(items, files, true);
    }


    private boolean decrementCounts() {
        boolean areValid;

        synchronized (lock) {
            areValid = areCountsValid();
            // Nothing is taken off once files reach zero, so a surplus callback cannot drive the
            // counts negative.
            if (false != areValid && totalFiles > 0) {
                totalItems--;
                totalFiles--;
            }

            if (null != Config.debugLog)
                logState("decrementCounts", " after decrement", true);
        }

        return areValid;
    }


    /**
     * Called to decrement operation items count by one,
     * usually that is when a download or upload fails.
     */
    protected void decrementTotalCount() {
        boolean areValid;

        synchronized (lock) {
            // After a cancel the counts were already reset to the active files, so they are only
            // checked, not lowered.
            if (false != isCancelled()) {
                areValid = areCountsValid();
            } else {
                areValid = decrementCounts();
                if (false != areValid) {
                    if (null != Config.debugLog)
                        logState("decrementTotalCount", ": new totalItems = " + totalItems, true);
                } else {
                    if (null != Config.debugLog)
                        logState("decrementTotalCount", " - error", true);
                }
            }
        }

        if (false != areValid)
            callOnFinished();
        else
            cancel();
    }


    /**
     * Sets the cancel flag and sets the counts
     * to the number of active files.
     */
    public void cancel() {
        synchronized (lock) {
            if (null != Config.debugLog)
                logState("cancel", ": isCanceled = " + cancelled, true);

            // Cancel runs once; with the walk over and no file active it finishes the operation.
            if (true == cancelled)
                return;

            boolean isPastePerformed = isRecurseFinished();
            cancelled = true;

            // Only active files stay outstanding; if the walk is still running, one extra item
            // holds the operation open until onRecurseFinished. Example: 2 active files and the
            // walk unfinished gives files 2 and items 3.
            totalItems = totalFiles = activeFiles.size();
            if (false == isPastePerformed)
                totalItems++;

            if (null != Config.debugLog)
                logState("cancel", " before callOnFinished ", true);
        }

        callOnFinished();
    }


    /**
     * Clears the active files and the counts, marks the
     * recursion as done and finishes the operation.
     */
    protected void terminate() {
        synchronized (lock) {
            recurseDone = true;
            activeFiles.clear();
            totalFiles = totalItems = 0;

            // Counts are zero and the recursion is marked done, so this finishes unless the finish
            // was already reported.
            callOnFinished();
        }
    }


    /**
     * Returns true if operation has been canceled.
     */
    protected boolean isCancelled() {
        return cancelled;
    }


    /**
     * Returns true if the recursion has been reported finished.
     */
    protected boolean isRecurseDone() {
        return recurseDone;
    }


    /**
     * Returns false in case of negative or inconsistent counters
     */
    protected boolean areCountsValid() {
        boolean res = true;

        synchronized (lock) {
            // Rule: 0 <= active <= files <= items. Any breach is treated as an error by the
            // callers.
            res = totalItems >= 0 &&
                totalFiles >= 0 &&
                totalFiles <= totalItems &&
                activeFiles.size() <= totalFiles;
        }

        return res;
    }


    private boolean isRecurseCountsEqual() {
        return (totalItems == totalFiles);

    }


    private boolean noActiveFiles() {
        return (0 == totalFiles && 0 == activeFiles.size());
    }


    private boolean isOperationFinished() {
        return (false != isRecurseCountsEqual() &&
            false != noActiveFiles() &&
            false != recurseDone);
    }


    private boolean hasActiveFiles() {
        return (activeFiles.size() > 0);
    }


    /**
     * Returns true if recurse has been completed
     */
    protected boolean isRecurseFinished() {
        synchronized (lock) {
            if (false != areCountsValid())
                return isRecurseCountsEqual();
            if (null != Config.debugLog)
                logState("isRecurseFinished", " - error", true);
            // Invalid counts are reported as finished so callers do not wait forever.
            return true;
        }
    }


    /**
     * Returns true if no files are left to transfer
     * or the counts are invalid
     */
    protected boolean isFileTransferFinished() {
        synchronized (lock) {
            if (false != areCountsValid())
                return noActiveFiles();
            if (null != Config.debugLog)
                logState("isFileTransferFinished", " - error", true);
            return true;
        }
    }


    /**
     * Returns true is operation is finished or the counts are invalid
     */
    protected boolean isOperationFinishedInt() {
        synchronized (lock) {
            if (false != areCountsValid())
                return isOperationFinished();
            if (null != Config.debugLog)
                logState("isOperationFinishedInt", " - error", true);
            return true;
        }
    }


    /**
     * Returns true if any files are currently
     * being transferred.
     */
    protected boolean isOperationActive() {
        synchronized (lock) {
            if (false != areCountsValid())
                return hasActiveFiles();
            if (null != Config.debugLog)
                logState("isOperationActive", " - error", true);
            return false;
        }
    }


    /**
     * This assigns a "tag" key to a pathname.
     * @param path is the pathname to label.
     */
    protected void addPath(SystemPath path) {
        // A path gets one tag however often it is added; tags have the form %%id%% with an id from
        // IdGenerator.
        if (!pathTags.containsValue(path)) {
            long id = IdGenerator.next();
            String key = "%%" + id + "%%";
            pathTags.put(key, path);

            // also register it with the store.
            try {
                // A failure in the store is logged, and the tag stays in the local table anyway.
                store.addTag(key, path);
            } catch (Throwable t) {
                DebugLog.logException(t, DebugLog.Level.ERROR);
            }
        } // end if
    } //end void


    /**
     * Remove all path entries from the transfer's path tag
     * table.
     */
    private void removeAllPaths() {
        Enumeration enumerator = pathTags.keys();
        while (enumerator.hasMoreElements()) {
            String tag = (String)enumerator.nextElement();
            // remove it from the store.
            try {
                store.removeTag(tag);
            } catch (Throwable t) {
                DebugLog.logException(t, DebugLog.Level.ERROR);
            }
        } // end while

        // empty the hash table.
        pathTags.clear();
    } // end removeAllPaths


    /**
     * Returns the number of files contained within a
     * vector of persistent files.
     */
    protected static int countFiles(Vector paths) {
        int fileCount = 0;

        for (int i = 0; i < paths.size(); i++) {
            if (((PersistentFile)paths.get(i)).isFile())
                fileCount++;
        }

        return fileCount;
    }


    /**
     * Invokes notifyFinished() once, when the operation
     * has finished.
     */
    private final void callOnFinished() {
        // The finishedCalled check and set under the lock allow one caller through; notifyFinished
        // runs outside the lock.
        if (false != isOperationFinishedInt()) {
            synchronized (lock) {
                if (null != Config.debugLog)
                    logState("callOnFinished", " finished = " + finishedCalled, true);

                if (false != finishedCalled)
                    return;

                finishedCalled = true;
            }

            notifyFinished();

            synchronized (lock) {
                // Path tags and saved statuses are released only after the subclass has been
                // notified.
                removeAllPaths();
                dispatchStatuses();
            }
        }
    }


    /**
     * Goes through the list of statuses and seperates them
     * into upload and download statuses, then sends them.
     */
    void dispatchStatuses() {
        Vector downloads = new Vector(0);
        Vector uploads = new Vector(0);

        // seperate into downloads and uploads.
        for (int i = 0; i < statuses.size(); i++) {
            KMessageStatus status = (KMessageStatus)statuses.get(i);
            // Statuses that are neither download nor upload are dropped when the list is cleared.
            if (status.getOperation().equals(OperationType.DOWNLOAD))
                downloads.add(status);
            else if (status.getOperation().equals(OperationType.UPLOAD))
                uploads.add(status);
        } // end for

        // clear the old list.
        statuses.clear();

        // send them.
        sendStatuses(downloads, OperationType.DOWNLOAD);
        sendStatuses(uploads, OperationType.UPLOAD);
    } // end dispatchStatuses


    /**
     * Sends the transfer statuses to the listener. More than
     * maxBatchSize statuses are replaced by a single one.
     */
    void sendStatuses(Vector statusList, OperationType type) {
        // Example: with maxBatchSize 1, two failed downloads become one status with reason 108 and
        // no details.
        if (statusList.size() > maxBatchSize) {
            KMessageStatus status = new KMessageStatus(type,
                null, 108);
            sendCommand(2002, status);
            statusList.clear();
        } else {
            for (int i = 0; i < statusList.size(); i++) {
                KMessageStatus status = (KMessageStatus)statusList.get(i);

                // map the reasons to errors.
                switch (status.getReason()) {
                    case 14:
                    case 3:
                        status.setError(107);
                        break;
                    // There is no break here, but it is the last case, so nothing falls through.
                    case 10:
                        if (type.equals(OperationType.DOWNLOAD)) {
                            status.setError(22);
                        } else if (type.equals(OperationType.UPLOAD)) {
                            status.setError(21);
                        }
                }

                sendCommand(2002, status);
            } // end for

            // clear the old list.
            statusList.clear();
        }
    } // end sendStatus


    void logState(String method, String info, boolean showState) {
        String className = getClass().getName().intern();
        className = className.substring(className.lastIndexOf('.') + 1);
        String logMsg = className + "(" + hashCode() + ")." +
            method + "()" + info;
        logMsg += "; totalItems = " + totalItems +
            "; totalFiles = " + totalFiles +
            "; activeFiles = " + activeFiles.size();

        FileManager.log(logMsg);
    }


    /**
     * This method sends a command to the listener
     * through a Runnable.
     * @param command is the constant representing the task.
     * @param args are the arguments of the command.
     *
    */
    protected final void sendCommand(int command, Object args) {
        // The listener is called later from the task that SkinTableUtil.execute runs, not on the
        // calling thread.
        SkinTableUtil.execute(new Runnable() {
            public void run() {
                listener.execute(command, args);
            } // end run
        });
    } // end sendCommand


    /**
     * The owner no longer keeps the operation: what it still holds is dropped (see clear()).
     */
    void detach() {
        clear();
    }


    /**
     * Drops counts, active files and tags without notifying anyone or sending the saved statuses.
     */
    public void clear() {
        synchronized (lock) {
            activeFiles.clear();
            totalFiles = totalItems = 0;
            removeAllPaths();
        }
    }

}
