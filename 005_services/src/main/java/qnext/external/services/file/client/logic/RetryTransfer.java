/*
 * File transfer operation made by TransferManager.startRetry. Unlike the auto-resume transfer it
 * keeps the inherited initial state, and it logs a line before the usual finish notification.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.QueueListener;
import qnext.external.services.file.common.io.FileManager;

public class RetryTransfer extends FileTransferOperation {
    RetryTransfer(QueueListener transferObserver, TransferQueueHandler transferHandler, TransferObserver operationListener, CommandHandler callback) {
        super(transferObserver, transferHandler, callback, operationListener);
    }

    @Override
    protected void notifyFinished() {
        FileManager.log("FINISHED Retry transfer.");
        super.notifyFinished();
    }
}
