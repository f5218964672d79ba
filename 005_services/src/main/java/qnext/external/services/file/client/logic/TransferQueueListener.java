package qnext.external.services.file.client.logic;

/**
 * The transfer queue as the operations of the client see it.
 */
public interface TransferQueueListener extends TransferObserver {
}
