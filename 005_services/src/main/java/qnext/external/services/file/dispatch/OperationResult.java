package qnext.external.services.file.dispatch;

/**
 * Work run for a dispatched request; it may give further work (such as a running search) back.
 */
public interface OperationResult {

    /**
     * Returns the work still to run for the request, or null when it is done.
     */
    OperationResult execute(OperationContext context);

    boolean isReady();
}
