package qnext.external.services.lib.external.util.task.queue;

/**
 * Runs the tasks of a TaskQueue.
 */
public interface TaskProcessor {
    /**
     * Called on the queue's thread, one task at a time; a RuntimeException is printed and the next
     * task runs.
     */
    void process(Object task);
}
