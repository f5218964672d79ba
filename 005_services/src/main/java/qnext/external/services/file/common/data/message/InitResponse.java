package qnext.external.services.file.common.data.message;

/**
 * The server's answer to the init request (command 0), with the server's version.
 */
public class InitResponse extends KInitMessage {

    private static final long serialVersionUID = 1L;

    private final String info;

    /**
     * Shares command 0 with InitRequest, so the class, not the command, tells the request from the
     * answer.
     */
    public InitResponse(Long packetUID, String version, String info) {
        super(packetUID, version);
        this.info = info;
    }
}
