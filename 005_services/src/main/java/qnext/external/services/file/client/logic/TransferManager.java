/*
 * Coordinates a client's transfer queue with three task lists for browses, uploads and file
 * transfers, each guarded by its own lock. Download and upload requests become browse and upload
 * tasks. Retries and restored queues become file transfers. Tasks call back through removeUpload,
 * handleStatus and removeTransfer to leave their lists. prepareQueue resumes the queue and sends
 * commands 900 and 1100 before new work, and 1100 follows every list change. tryStop and dispose
 * cancel outstanding tasks through removeTask, whose cancel calls may come straight back into
 * those remove methods under the same lock.
 */
package qnext.external.services.file.client.logic;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.logic.transferqueue.KFSTransferQueue;
import qnext.external.services.file.client.logic.transferqueue.QueueListener;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.transport.Channel;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.io.PersistentFileList;
import qnext.external.services.lib.external.util.collection.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.ClientAPI;

public class TransferManager implements ListStateListener, TransferCallback, TransferFlags, TransferStatusHandler, TransferRequester, QueueListener {
    /**
     * Key under which the queue state is saved to and restored from the client configuration. It
     * is also given to the queue.
     */
    private int queueId;
    private KFSTransferQueue queue;
    private RecursiveTransfer recursiveTransfer;
    private Transmitter sink;
    private CommandHandler callback;
    private Channel channel;
    private PermissionManager permissions;

    private LinkedList uploadTasks;
    private LinkedList browseTasks;
    private LinkedList transferTasks;
    /**
     * Created once in the constructor. restoreTransfer registers it and imports saved entries into
     * it.
     */
    private AutoResumeTransfer rootTransfer;

    /**
     * One lock per list, so work on one list does not block the others.
     */
    private final Object uploadLock = new Object();
    private final Object browseLock = new Object();
    private final Object transferLock = new Object();
    /**
     * Shared across all three lists. removeTask walks a copy of a list, so remove callbacks fired
     * from cancel() delete from the list itself without a concurrent modification error.
     */
    private ListIterator activeIterator;

    public TransferManager(int queueId, ClientAPI clientAPI, Transmitter sink, CommandHandler callback, Channel channel, PermissionManager permissions) {
        this.queueId = queueId;
        this.sink = sink;
        this.callback = callback;
        this.channel = channel;
        this.permissions = permissions;
        queue = new KFSTransferQueue(queueId, clientAPI, this, sink, callback, permissions);

        recursiveTransfer = new RecursiveTransfer();

        uploadTasks = new LinkedList();
        browseTasks = new LinkedList();
        transferTasks = new LinkedList();
        rootTransfer = new AutoResumeTransfer(this, queue, queue, callback);
    }

    /**
     * Does nothing when no state was saved for this queue. The root transfer is started and
     * registered before the import, so imported items have a live owner. onRecurseFinished(false)
     * then marks that all items are in, as submitRetry does for retries.
     */
    public void restoreTransfer(final ClientConfiguration clientConfiguration) {
        List saved = clientConfiguration.getQueueState(queueId);
        if (null != saved) {
            prepareQueue();
            rootTransfer.start();
            synchronized (transferLock){
                transferTasks.add(rootTransfer);
            }
            queue.importQueue(rootTransfer, saved);
            rootTransfer.onRecurseFinished(false);
        }
    }

    /**
     * Exports the queue's current entries and stores them under queueId for restoreTransfer.
     */
    public void saveState(final ClientConfiguration clientConfiguration) {
        List l = queue.exportQueue();
        clientConfiguration.setQueueState(queueId, l);
    }

    public TransferQueueHandler getQueue() {
        return queue;
    }

    /**
     * A null or empty listing queues nothing. The request becomes one browse task whose items
     * depend on the parent path.
     */
    public synchronized void requestDownload(VirtualPath parentPath, DirectoryListing directoryListing, SystemPath destination) {
        Vector entries = directoryListing.getFiles();
        if ((entries == null) || (entries.size() <= 0)) {
            return;
        }

        Vector itemsToBrowse = null;
        // Under a search folder, the filtered entries are wrapped into a single list item.
        if (parentPath.isSearchFolder()) {
            Vector filteredDirectories = filterDirectories(entries);
            PersistentFileList folder = new PersistentFileList(filteredDirectories);
            itemsToBrowse = new Vector();
            itemsToBrowse.add(folder);
        } else if (parentPath.isRoot()) {
            itemsToBrowse = new Vector();
            for (int i = 0; i < entries.size(); i++) {
                PersistentFile file = (PersistentFile) entries.get(i);
                if (file.getVirtualPath().isSearchFolder()) {
                    Object searchContents = callback.execute(11000, null);
                    if ((null != searchContents) && ((searchContents) instanceof Vector)) {
                        if (Config.LOG_DEBUG) {
                            DebugLog.printlnNoNewline("Download request for Search Results folder");
                        }
                        // append this folder to browse with filtered contents
                        Vector filteredDirectories = filterDirectories((Vector)searchContents);
                        PersistentFileList searchList = new PersistentFileList(filteredDirectories);
                        itemsToBrowse.add(searchList);
                    } else {
                        if(Config.LOG_DEBUG) {
                            DebugLog.debug("Request for Search Results contents is null ");
                        }
                    }
                } else {
                    itemsToBrowse.add(file);
                }
            }
        } else {
            // In any other folder, the entries are browsed as they are.
            itemsToBrowse = entries;
        }
        if (itemsToBrowse != null) {
            queueBrowse(parentPath, itemsToBrowse, destination);
        }
    }

    /**
     * Keeps the original order. Each directory is checked for read access without a callback,
     * using the returned result.
     */
    private Vector filterDirectories(Vector entries) {
        Vector filteredDirectories = new Vector(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            PersistentFile file = (PersistentFile)entries.elementAt(i);
            // files always pass; directories only with read permission
            if (file.isDirectory()) {
                if (permissions.checkAccess(OperationType.READ, file.getVirtualPath(), null).isSucceed()) {
                    filteredDirectories.add(file);
                }
            } else {
                filteredDirectories.add(file);
            }
        }
        return filteredDirectories;
    }

    /**
     * The queue is prepared before the task is built, and the task is added under the browse lock.
     */
    private void queueBrowse(VirtualPath parentPath, Vector browseFiles, SystemPath destination) {
        prepareQueue();
        BrowseTask browseTask = new BrowseTask(this, sink, queue, queue, callback, parentPath, browseFiles, destination);
        synchronized (browseLock) {
            browseTasks.add(browseTask);
        }
    }

    /**
     * A null or empty listing queues nothing. A directory listing gets one upload task per
     * distinct parent folder; any other listing gets a single task.
     */
    public synchronized void requestUpload(DirectoryListing listing, VirtualPath destinationPath) {
        if ((listing != null) && (listing.getFiles().size() > 0)) {
            Vector list = listing.getFiles();
            if (listing.isDirectory()) {
                // Insertion order keeps groups in first-seen order. For example, /a/x, /b/z, /a/y
                // make two tasks, [x, y] and then [z].
                Map groups = new LinkedHashMap(1);
                for (int i = 0; i < list.size(); i++) {
                    PersistentFile file = (PersistentFile) list.get(i);
                    SystemPath parentPathSystem = file.getPathSystem().getParent();
                    Vector files = (Vector) groups.get(parentPathSystem);
                    if (null == files) {
                        files = new Vector();
                        groups.put(parentPathSystem, files);
                    }
                    files.add(file);
                }

                // separate uploading groups
                Iterator iterator = groups.entrySet().iterator();
                if (Config.LOG_TRANSFER) {
                    DebugLog.print(Config.TAG_TRANSFER,
                        "Request upload to: '" + destinationPath + DebugLog.mapToString(
                        "' shouldFilterByParent=" + listing.isDirectory() + "; Map:", groups, 0));
                }

                prepareQueue();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Vector subitems = (Vector) entry.getValue();
                    synchronized (uploadLock) {
                        UploadTask task = new UploadTask(this, sink, queue, queue, callback, channel, recursiveTransfer, permissions, subitems, destinationPath);
                        uploadTasks.add(task);
                    }
                }
            } else {
                if (Config.LOG_TRANSFER) {
                    DebugLog.print(Config.TAG_TRANSFER,
                        "Request upload to: '" + destinationPath + DebugLog.collectionToString(
                        "' shouldFilterByParent=" + listing.isDirectory() + "; List:", list, 0));
                }

                prepareQueue();
                synchronized (uploadLock) {
                    UploadTask task = new UploadTask(this, sink, queue, queue, callback, channel, recursiveTransfer, permissions, list, destinationPath);
                    uploadTasks.add(task);
                }
            }
        }
    }

    /**
     * The retry is started and registered before it is returned. The caller adds its items and
     * then calls submitRetry.
     */
    public RetryTransfer startRetry() {
        prepareQueue();
        RetryTransfer retryTransfer = new RetryTransfer(this, queue, queue, callback);
        retryTransfer.start();
        synchronized (transferLock) {
            transferTasks.add(retryTransfer);
        }
        return retryTransfer;
    }

    /**
     * All items of the retry are added: it may finish once they complete.
     */
    public void submitRetry(RetryTransfer retryTransfer) {
        retryTransfer.onRecurseFinished(false);
    }

    /**
     * Null is ignored. The operation is cancelled through its list, then told that no more items
     * will come.
     */
    public synchronized void cancelTransfer(FileTransferOperation transfer) {
        if (transfer == null) {
            return;
        }
        cancelDescendant(transfer);
        transfer.onRecurseFinished(false);
    }

    /**
     * Resumes the queue, then sends commands 900 and 1100 through the callback before new work is
     * added.
     */
    private void prepareQueue() {
        queue.resume();
        callback.execute(900, null);
        callback.execute(1100, null);
    }

    /**
     * Sends command 1100 after a task list changes.
     */
    private void notifyChanged() {
        callback.execute(1100, null);
    }

    /**
     * Cancels tasks matched by identity, or every task when task is null; the null case always
     * returns true, even for an empty list. It walks a copy because cancel may call a remove
     * method that changes the real list. Java monitors are reentrant, so that callback can take
     * the same lock on this thread. A non-null task returns whether it was found.
     */
    private boolean removeTask(TransferOperation task, LinkedList tasks, Object lock) {
        if (task == null) {
            // null param - cancel all items
            synchronized (lock) {
                ListIterator iterator = new LinkedList(tasks).listIterator();
                while (iterator.hasNext()) {
                    TransferOperation transferOperation = (TransferOperation) iterator.next();
                    transferOperation.cancel();
                }
                activeIterator = null;
            }
            return true;
        }

        // get operation and cancel it
        boolean canceled = false;
        synchronized (lock) {
            ListIterator iterator = new LinkedList(tasks).listIterator();
            while (iterator.hasNext()) {
                TransferOperation other = (TransferOperation) iterator.next();
                if (other == task) {
                    canceled = true;
                    other.cancel();
                }
            }
            activeIterator = null;
        }
        return canceled;
    }

    /**
     * When every task is finished, only finished entries are cleared from the queue. Otherwise
     * every task is cancelled and all lists are emptied.
     */
    public synchronized void tryStop() {
        if (allFinished()) {
            queue.clearFinished();
            callback.execute(1100, null);
        } else {
            clearAll();
            notifyChanged();
        }
    }

    /**
     * Picks the list by the operation's type, testing the types in this order with the first match
     * winning. An unknown type, or a task not in its list, is logged as an error.
     */
    public void cancelDescendant(TransferOperation transferOperation) {
        LinkedList list = null;
        Object lock = null;
        if (transferOperation instanceof BrowseTask) {
            list = browseTasks;
            lock = browseLock;
        } else if (transferOperation instanceof UploadTask) {
            list = uploadTasks;
            lock = uploadLock;
        } else if (transferOperation instanceof FileTransferOperation) {
            list = transferTasks;
            lock = transferLock;
        }

        if (list != null) {
            if (!removeTask(transferOperation, list, lock)) {
                DebugLog.log("Canceling operation that is not added: " + DebugLog.describeObject(transferOperation), DebugLog.Level.ERROR, true);
            }
        } else {
            DebugLog.log("Canceling unknown descendant of KFSNetTransferBase: " + DebugLog.describeObject(transferOperation), DebugLog.Level.ERROR, true);
        }
    }

    /**
     * Empty lists count as finished, so this is true when no tasks exist.
     */
    public boolean allFinished() {
        return allTasksFinished(browseTasks, browseLock) && allTasksFinished(uploadTasks, uploadLock)
            && allTasksFinished(transferTasks, transferLock);
    }

    /**
     * Returns false at the first task whose file transfer is not finished.
     */
    private boolean allTasksFinished(LinkedList tasks, Object lock) {
        if (tasks.isEmpty()) {
            return true;
        } else {
             synchronized (lock) {
                int size = tasks.size();
                for (int i = 0; i < size; i++) {
                    TransferOperation task = (TransferOperation) tasks.get(i);
                    if (!task.isFileTransferFinished()) {
                        return false;
                    }
                }
                return true;
             }
        }
    }

    /**
     * Called back from a task; removes through the active iterator when one is set, otherwise by
     * object.
     */
    public void removeUpload(UploadTask uploadTransfer) {
        synchronized (uploadLock) {
            uploadTransfer.detach();
            if (activeIterator != null) {
                activeIterator.remove();
            } else {
                uploadTasks.remove(uploadTransfer);
            }
        }
        notifyChanged();
    }

    /**
     * Removes a browse task the same way removeUpload removes uploads.
     */
    public void handleStatus(BrowseTask browseTransfer) {
        synchronized (browseLock) {
            browseTransfer.detach();
            if (activeIterator != null) {
                activeIterator.remove();
            } else {
                browseTasks.remove(browseTransfer);
            }
        }
        notifyChanged();
    }

    /**
     * Removes a file transfer the same way. The root transfer is removed like any other.
     */
    public void removeTransfer(FileTransferOperation transfer) {
        if (transfer == rootTransfer) {
        }
        synchronized (transferLock) {
            transfer.detach();
            if (activeIterator != null) {
                activeIterator.remove();
            } else {
                transferTasks.remove(transfer);
            }
        }
        notifyChanged();
    }

    /**
     * Cancels every task first, and the cancel callbacks may already remove some of them. Whatever
     * is left is then cleared under each list's lock.
     */
    private void clearAll() {
        removeTask(null, uploadTasks, uploadLock);
        removeTask(null, browseTasks, browseLock);
        removeTask(null, transferTasks, transferLock);
        synchronized (uploadLock) {
            CollectionUtil.clear(uploadTasks);
        }
        synchronized (browseLock) {
            CollectionUtil.clear(browseTasks);
        }
        synchronized (transferLock) {
            CollectionUtil.clear(transferTasks);
        }
    }

    /**
     * Disposes the recursive transfer and shuts down the queue before cancelling and clearing the
     * task lists.
     */
    public void dispose() {
        recursiveTransfer.dispose();
        queue.shutdown();
        clearAll();
    }

    public PermissionManager getPermissions() {
        return permissions;
    }
}
