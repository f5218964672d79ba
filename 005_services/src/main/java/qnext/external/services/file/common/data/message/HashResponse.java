package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * An answer that may carry the hash of the first bytes of a file, so the other side can tell
 * whether its copy starts the same (resume).
 */
public class HashResponse extends OperationCallback {

    private static final long serialVersionUID = 1L;

    private Long hash;
    private long length;

    public HashResponse(int command, Long packetUID, KOperationBase operation, VirtualPath path) {
        super(command, packetUID, operation, path);
    }

    /**
     * A null hash means there is nothing to compare. Length then keeps whatever was last set, 0 if
     * never set.
     */
    public boolean hasHash() {
        return null != hash;
    }

    public Long getHash() {
        return hash;
    }

    public long getLength() {
        return length;
    }

    /**
     * The hash and the length are set together, so they always describe the same bytes.
     */
    public void setHash(Long hash, long length) {
        this.hash = hash;
        this.length = length;
    }
}
