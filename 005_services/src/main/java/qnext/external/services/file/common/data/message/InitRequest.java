package qnext.external.services.file.common.data.message;

/**
 * Sent by the client when it connects (command 0).
 */
public class InitRequest extends KInitMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Command 0 comes from KInitMessage; version is the client's own.
     */
    public InitRequest(Long packetUID, String version) {
        super(packetUID, version);
    }
}
