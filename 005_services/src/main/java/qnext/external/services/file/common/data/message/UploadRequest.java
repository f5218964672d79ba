package qnext.external.services.file.common.data.message;

/**
 * Asks the server whether a file of the given length may be uploaded to the named path of the
 * shared tree (command 302).
 */
public class UploadRequest extends TransferRequest {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final long length;

    public UploadRequest(Long packetUID, String name, long length) {
        super(302, packetUID);
        // name is the target's full name, as MessageFactory.createSizeRequest passes it.
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }
}
