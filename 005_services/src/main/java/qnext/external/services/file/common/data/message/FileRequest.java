package qnext.external.services.file.common.data.message;

/**
 * A request about a single file to transfer.
 */
public abstract class FileRequest extends Message {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to Message; it only groups the transfer requests.
     */
    protected FileRequest(int command, Long packetUID) {
        super(command, packetUID);
    }
}
