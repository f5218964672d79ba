package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.OperationHandler;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.task.queue.TaskProcessor;
import qnext.external.services.lib.external.util.task.queue.TaskQueue;

/**
 * Walks local directories on a task queue and hands the contents
 * of each directory found to the operation that asked for it.
 * Only one recursion task is processed at a time.
*/

public class RecursiveTransfer implements ListStateListener {

    // Indicates that the active recursion operation is
    // to be stopped at the next opportunity.
    private boolean cancelled = false;

    // The operation whose recursion task is being processed, if any.
    private RecursiveTarget activeOperation = null;

    // the Queue of Recursive Tasks to process.
    private TaskQueue recursiveQueue;


   /**
     * Default ctor. - set up the Queue and start up the worker.
     */
    public RecursiveTransfer() {
        RecursiveWorker worker = new RecursiveWorker();
        recursiveQueue = new TaskQueue("KFSRecursiveUpload",
            worker);
        recursiveQueue.start();
    }


    /**
     * Add the "recurse" task for the given operation.
     */
    void enqueueRecursive(RecursiveTarget op, SystemPath path, Vector files) {
        recursiveQueue.enqueue(new RecursiveTask(op, path, files));
    }


   /**
     * Removes the queued recursion task of the operation; if
     * it is not queued and its recursion is active, that recursion is cancelled.
     */
    void removeRecursive(RecursiveTarget op) {
        if (!recursiveQueue.remove(new RecursiveTask(op, null, null))
            && op.equals(activeOperation))
            cancelled = true;
    }


    public void clear() {
        recursiveQueue.clear();
    }


    /**
     * Cancels the active recursion and ends the worker.
     */
    public void dispose() {
        cancelled = true;
        recursiveQueue.stop();
    }


    /**
     * Processes the queued recursion tasks.
    */
    private class RecursiveWorker implements TaskProcessor {

       // This method is called from the queue.
        public void process(Object task) {
            cancelled = false;
            RecursiveTask rtask = (RecursiveTask)task;
            activeOperation = rtask.getOperation();
            processDirectory(rtask.getOperation(), rtask.getPath(), rtask.getFiles());
            activeOperation = null;
        }


        /**
         * This method hands the given directory contents to the
         * operation and processes its sub-directories, stopping
         * when the task is cancelled. Finally it reports the end
         * of the recursion to the operation.
         */
        private void processDirectory(RecursiveTarget op, SystemPath parent,
            Vector files) {

            // The given directory's listing is handed over first, then each sub-directory is
            // walked depth first.
            op.handleFile(parent, files);

            for (int i = 0; i < files.size(); i++) {
                PersistentFile file = (PersistentFile)files.get(i);
                if (file.isDirectory()) {
                    SystemPath child = new SystemPath(parent, file.getFullName().getItemName());
                    try {
                        // A failure in one subtree is printed and the walk goes on with the next
                        // sibling.
                        processSubtree(op, child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cancelled) break;
                }
            }

            // Always called once per task, with true when the walk stopped early, and the flag is
            // reset for the next task.
            op.onRecurseFinished(cancelled);
            cancelled = false;
        }


        /**
         * This method lists a single sub-directory, hands its
         * contents to the operation and recurses into its
         * sub-directories unless the task is cancelled.
         */
        private void processSubtree(RecursiveTarget op, SystemPath parent)
            throws Exception {
            if (cancelled) return;

            // A null listing skips this directory and its children without ending the walk.
            Vector files = OperationHandler.listFiles(parent, 2);
            if (null == files)
                return;

            op.handleFile(parent, files);

            for (int i = 0; i < files.size(); i++) {
                PersistentFile file = (PersistentFile)files.get(i);

                if (file.isDirectory()) {
                    try {
                        processSubtree(op, (SystemPath)file.getFullName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The cancel flag is checked after every entry, not only after directories, so a
                // cancel stops the walk promptly.
                if (cancelled) return;
            } // for

            // The listing is cleared only after a complete walk; an early return leaves it as it
            // is.
            files.clear();
        }

    } // RecursiveWorker


    /** This class implements a simple task that encapsulates
     * an operation, a folder to recurse through (SystemPath)
     * and its PersistentFile contents.
     * Tasks are equal when they belong to the same operation.
    */
    private class RecursiveTask {

        private RecursiveTarget operation;
        private SystemPath path;
        private Vector files;

        public RecursiveTask(RecursiveTarget operation, SystemPath path, Vector files) {
            this.operation = operation;
            this.path = path;
            this.files = files;
        }

        public RecursiveTarget getOperation() { return operation; }

        public SystemPath getPath() { return path; }

        public Vector getFiles() { return files; }


        /**
         * Equality uses only the operation, so queue removal matches any task of that operation;
         * hashCode is left as inherited.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RecursiveTask ) {
                RecursiveTask task = (RecursiveTask)obj;
                return operation.equals(task.operation);
            }
            return false;
        }

    } // RecursiveTask

}
