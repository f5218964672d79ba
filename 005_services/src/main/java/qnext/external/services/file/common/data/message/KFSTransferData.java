package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.file.common.IdGenerator;

/**
 * Base of every message between the file-sharing client and server: the command that says what
 * the message is, and the packet id that ties an answer to its request.
 */
public abstract class KFSTransferData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields belong to the serialized form, so renaming them breaks messages between the two
     * sides.
     */
    private final int command;
    private final Long packetUID;

    /**
     * @param packetUID id of the request; null gives a new id
     */
    protected KFSTransferData(int command, Long packetUID) {
        this.command = command;
        // Every message ends up with a non-null id. An answer passes its request's id so the two
        // stay tied.
        this.packetUID = (null != packetUID) ? packetUID : Long.valueOf(IdGenerator.next());
    }

    public int getCommand() {
        return command;
    }

    public Long getPacketUID() {
        return packetUID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + command + "," + packetUID + "]";
    }
}
