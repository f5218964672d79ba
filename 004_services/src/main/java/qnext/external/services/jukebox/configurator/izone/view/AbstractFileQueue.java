/*
 * Keeps a list of accepted folders, with no entry nested inside another by the isDescendant test,
 * and feeds newly accepted folders to one background task at a time. addFiles screens each path
 * through addIfAllowed, reports the entries a new path replaced through onFilesChanged, queues the
 * accepted paths and calls processPending. processPending drains the queue into startTask unless
 * running is already set. Subclasses provide the hooks and must clear running when their task
 * ends, or later batches stay queued. files and queuedFiles each lock on themselves, and task is
 * guarded by lock.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettingsBase;
import qnext.external.services.lib.core.Lifecycle;

abstract class AbstractFileQueue implements FileQueueTask {

    public AbstractFileQueue(ItemHandler factory) {
        this.factory = factory;
    }

    /**
     * Cancels any unfinished task and returns the queue's fixed id, not a computed result, or null
     * while still busy.
     */
    public Object getResult() {
        cancelPending();
        if (isBusy()) {
            return null;
        }
        return sentinel;
    }

    public void stop() {
        cancelPending();
        onStop();
    }

    /**
     * Returns the live internal list rather than a copy; the lock covers only the read of the
     * reference, not the caller's later iteration.
     */
    public List getFiles() {
        List result;
        synchronized (files) {
            result = files;
        }
        return result;
    }

    /**
     * Only paths that were actually in the list are passed to onFilesChanged, and the hook runs
     * outside the lock. Paths still waiting in queuedFiles are not dequeued.
     */
    public void removeFiles(List paths) {
        List itemsToRemove = new LinkedList();
        synchronized (files) {
            for (File file : (List<File>) paths) {
                if (files.remove(file)) {
                    itemsToRemove.add(file);
                }
            }
        }
        onFilesChanged(itemsToRemove);
    }

    /**
     * Entries replaced by any new path are collected and reported in one onFilesChanged call
     * before the accepted paths are queued.
     */
    public void addFiles(List paths) {
        List prevChildItems = new LinkedList();
        List addedItems = new LinkedList();
        for (File file : (List<File>) paths) {
            Object[] outcome = addIfAllowed(file);
            if ((Boolean) outcome[0]) {
                addedItems.add(file);
            }
            List childItems = (List) outcome[1];
            if (null != childItems) {
                prevChildItems.addAll(childItems);
            }
        }
        onFilesChanged(prevChildItems);
        enqueue(addedItems);
        // Starts the new batch at once if nothing is running; otherwise it stays queued until
        // processPending runs again.
        processPending();
    }

    /**
     * Returns whether the folder was added and the already known folders it replaced.
     */
    private Object[] addIfAllowed(File path) {
        // Rejects invalid, already present or covered paths with {false, null} and leaves the list
        // unchanged. Otherwise it removes every existing entry with isDescendant(path, existing),
        // adds the path and returns {added, removed}. The early return inside the loop happens
        // before any removal is applied, so a rejection never drops entries.
        synchronized (files) {
            if (false == FolderSettingsBase.isValidFolder(path)) {
                return new Object[] { false, null };
            }
            if (files.contains(path)) {
                return new Object[] { false, null };
            }
            List removedPaths = new LinkedList();
            for (File existing : (List<File>) files) {
                if (FolderSettingsBase.isDescendant(path, existing)) {
                    removedPaths.add(existing);
                    continue;
                }
                if (FolderSettingsBase.isDescendant(existing, path)) {
                    return new Object[] { false, null };
                }
            }
            for (File existing : (List<File>) removedPaths) {
                files.remove(existing);
            }
            boolean added = files.add(path);
            return new Object[] { added, removedPaths };
        }
    }

    private void enqueue(List paths) {
        synchronized (queuedFiles) {
            for (File path : (List<File>) paths) {
                queuedFiles.add(path);
            }
        }
    }

    /**
     * Copies and clears the queue under the same lock, so a path enqueued concurrently is either
     * in this batch or left for the next one, never lost.
     */
    private List drainQueued() {
        List queue = new LinkedList();
        synchronized (queuedFiles) {
            if (false == queuedFiles.isEmpty()) {
                queue.addAll(queuedFiles);
                queuedFiles.clear();
            }
        }
        return queue;
    }

    /**
     * Checks running without a lock. onStart runs before startTask, and running is set only after
     * the task is stored.
     */
    protected void processPending() {
        if (running) {
            return;
        }
        List queue = drainQueued();
        if (false == queue.isEmpty()) {
            onStart();
            synchronized (lock) {
                task = startTask(queue);
            }
            running = true;
        } else {
            running = false;
        }
    }

    /**
     * Only a task whose isReady is false is reset and dropped; a ready task stays referenced.
     */
    protected void cancelPending() {
        synchronized (lock) {
            if (null != task && false == task.isReady()) {
                task.reset();
                task = null;
            }
        }
    }

    protected void onFilesChanged(List files) {
    }

    protected boolean isBusy() {
        return false;
    }

    protected void onStop() {
    }

    protected void onStart() {
    }

    protected Lifecycle startTask(List files) {
        return null;
    }

    private final List files = new LinkedList();

    private final List queuedFiles = new LinkedList();

    private Lifecycle task = null;

    private final Object lock = new Object();

    protected boolean running = false;

    /**
     * One id is created per instance at construction and returned unchanged by every successful
     * getResult call.
     */
    protected final Object sentinel = MediaLibraryRegistry.createId(true);

    protected final ItemHandler factory;

}
