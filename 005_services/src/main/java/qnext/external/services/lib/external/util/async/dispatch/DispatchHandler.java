package qnext.external.services.lib.external.util.async.dispatch;

/**
 * Handles the items of a DispatchQueue, one at a time, on the queue's thread.
 */
public interface DispatchHandler {
    /**
     * Runs on the queue's thread. A RuntimeException is printed and the queue goes on.
     */
    void dispatch(Object item);
}
