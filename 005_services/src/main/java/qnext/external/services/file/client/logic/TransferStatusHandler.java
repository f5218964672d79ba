package qnext.external.services.file.client.logic;

/**
 * Receives the browse tasks whose status changed (finished), one at a time.
 */
public interface TransferStatusHandler {

    void handleStatus(BrowseTask status);

}
