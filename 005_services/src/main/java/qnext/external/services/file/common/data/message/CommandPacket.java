package qnext.external.services.file.common.data.message;

/**
 * A command without a path: its value (a packet id to cancel, or nothing) is the whole message.
 */
public class CommandPacket extends Message {

    private static final long serialVersionUID = 1L;

    /**
     * For CMD_CANCEL this holds the packet id to cancel. The other builders shown here pass 0.
     */
    private final long value;

    public CommandPacket(int command, Long packetUID, long value) {
        super(command, packetUID);
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
