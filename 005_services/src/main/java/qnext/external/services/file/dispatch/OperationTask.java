/*
 * Runs one dispatched operation on a worker thread. run marks the task started, hands the context
 * to its result handler, logs start and finish with the packet UID, and then reports that UID to
 * the completion listener. Every Throwable from the handler is caught and printed, so the listener
 * is released even when the handler fails.
 */
package qnext.external.services.file.dispatch;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.api.Releaser;

public class OperationTask implements Runnable{

    private OperationContext context;
    private OperationResult handler;
    private Releaser completionListener;
    /**
     * Volatile so another thread polling isStarted sees the flag that run sets on the worker
     * thread.
     */
    private volatile boolean started;

    public OperationTask(OperationContext context, OperationResult handler, Releaser completionListener){
        this.context = context;
        this.handler = handler;
        this.completionListener = completionListener;

        started = false;
    }

    public void run() {
        started = true;

        KFSTransferData data = context.getData();
        Long packetUID = data.getPacketUID();

        Dispatcher.logMessage("KFSOperationTask - operation started ; requestID = " + packetUID);
        try {
            handler.execute(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Dispatcher.logMessage("KFSOperationTask - operation finished ; requestID = " + packetUID);
        completionListener.release(data.getPacketUID());
    }

    public OperationContext getContext() {
        return context;
    }

    public OperationResult getHandler() {
        return handler;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReady() {
        return handler.isReady();
    }
}
