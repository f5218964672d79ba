package qnext.external.services.file.client.logic;

/**
 * The queue a transfer operation reports to: it keeps the operation's tagged folders.
 */
public interface TransferObserver extends TransferStore {
}
