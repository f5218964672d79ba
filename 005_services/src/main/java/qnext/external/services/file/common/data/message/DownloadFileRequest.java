package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Asks the server to send one file (command 303). The path names the file in the shared tree,
 * the file is where it goes on the client. When the client has part of the file already, it sends
 * the hash of its first size bytes, so an unchanged file is not sent again.
 */
public class DownloadFileRequest extends TransferRequest {

    private static final long serialVersionUID = 1L;

    private final KPath source;
    private final KPath target;
    private final Long hash;
    /**
     * size is how many bytes of the client's copy the hash covers.
     */
    private final long size;
    private final boolean skipCheck;

    public DownloadFileRequest(Long packetUID, KPath source, KPath target, Long hash, long size,
            boolean skipCheck) {
        // Command 303 is fixed; a DownloadResponse answers it.
        super(303, packetUID);
        this.source = source;
        this.target = target;
        this.hash = hash;
        this.size = size;
        this.skipCheck = skipCheck;
    }

    public String getPath() {
        // Gives the source's full name, while getFile gives the target.
        return source.getFullName();
    }

    public KPath getFile() {
        return target;
    }

    public Long getHash() {
        return hash;
    }

    public long getSize() {
        return size;
    }

    public boolean isSkipCheck() {
        return skipCheck;
    }
}
