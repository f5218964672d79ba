package qnext.external.services.file.common.data.message;

/**
 * Base of the requests that start a file transfer.
 */
public abstract class TransferRequest extends FileRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to FileRequest; it groups the requests that start a transfer.
     */
    protected TransferRequest(int command, Long packetUID) {
        super(command, packetUID);
    }
}
