package qnext.external.services.file.common.data.message;

/**
 * A request sent by the client.
 */
public abstract class Message extends KFSTransferData {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to KFSTransferData; it marks what the client sends.
     */
    protected Message(int command, Long packetUID) {
        super(command, packetUID);
    }
}
