package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.dispatch.OperationResult;

/**
 * Base of the server handlers that answer a request and leave nothing running.
 */
public abstract class OperationHandler implements OperationResult {

    protected final Dispatcher dispatcher;

    protected OperationHandler(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract void process(OperationContext context);

    /**
     * Always gives null back, so a task running one of these handlers ends as soon as process
     * returns.
     */
    public OperationResult execute(OperationContext context) {
        process(context);
        return null;
    }

    public boolean isReady() {
        return true;
    }
}
