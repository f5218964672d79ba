package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.dispatch.OperationResult;

/**
 * Base of the server handlers whose request gives further work back (a search, a file list).
 */
public abstract class ResultHandler implements OperationResult {

    protected final Dispatcher dispatcher;

    protected ResultHandler(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Subclasses return the further work of the request, or null when there is none.
     */
    public abstract OperationResult execute(OperationContext context);

    public boolean isReady() {
        return true;
    }
}
