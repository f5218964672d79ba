/*
 * Serves as the root operation into which TransferManager imports a saved queue. It starts in
 * state 1 and logs a line before the usual finish notification.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.QueueListener;
import qnext.external.services.file.common.io.FileManager;

public class AutoResumeTransfer extends FileTransferOperation {
    AutoResumeTransfer(QueueListener transferObserver, TransferQueueHandler transferHandler, TransferObserver operationListener, CommandHandler callback) {
        // The super constructor takes the command handler before the operation listener, the
        // reverse of this constructor's order.
        super(transferObserver, transferHandler, callback, operationListener);
        setState(1);
    }

    @Override
    protected void notifyFinished() {
        FileManager.log("FINISHED Auto resume transfer.");
        super.notifyFinished();
    }
}
