package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.client.logic.FileTransferOperation;

/**
 * Told when a file transfer operation is over, so it is dropped.
 */
public interface TransferQueue {
    /**
     * Receives the operation that is over, which the queue then drops.
     */
    void removeTransfer(FileTransferOperation operation);
}
