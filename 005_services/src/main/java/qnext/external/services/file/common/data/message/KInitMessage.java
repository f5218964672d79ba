package qnext.external.services.file.common.data.message;

/**
 * Opening message of a session, carrying the version of the side that sends it.
 */
public abstract class KInitMessage extends Message {

    private static final long serialVersionUID = 1L;

    private final String version;

    protected KInitMessage(Long packetUID, String version) {
        // The command is always 0, so subclasses cannot choose one.
        super(0, packetUID);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
