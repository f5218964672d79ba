package qnext.external.services.file.common.data.message;

/**
 * A plain request identified by its command alone (command 1: the client leaves).
 */
public class ResponseMessage extends CommandPacket {

    private static final long serialVersionUID = 1L;

    public ResponseMessage(int command) {
        // No packet id is given, so a new one is made; the value is 0.
        super(command, null, 0);
    }
}
