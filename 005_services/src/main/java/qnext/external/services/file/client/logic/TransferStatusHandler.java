package qnext.external.services.file.client.logic;

/**
 * Receives TransferStatus values one at a time.
 */
public interface TransferStatusHandler {

    void handleStatus(TransferStatus status);

}
