package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * The server's answer to a download request (command 303); unchanged when the client's copy has
 * the same bytes, so nothing is sent.
 */
public class DownloadResponse extends OperationCallback {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false and changes only through setUnchanged; this class has no getter for it.
     */
    private boolean unchanged;

    public DownloadResponse(int command, Long packetUID, KOperationBase operation, VirtualPath path) {
        super(command, packetUID, operation, path);
    }

    public void setUnchanged(boolean unchanged) {
        this.unchanged = unchanged;
    }
}
