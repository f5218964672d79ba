package qnext.external.services.file.client.logic.transferqueue;

/**
 * The owner of the transfer operations, told when each is over.
 */
public interface QueueListener extends TransferQueue {
}
