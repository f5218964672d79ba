package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * The server's answer to an upload request (command 302): whether the upload may go ahead, the
 * resource of the file already there (if any) and the hash of its bytes.
 */
public class UploadResponse extends HashResponse {

    private static final long serialVersionUID = 1L;

    public UploadResponse(int command, Long packetUID, KOperationBase operation, VirtualPath path) {
        // Hash and length come from HashResponse; the command is passed in by the caller, not
        // fixed here.
        super(command, packetUID, operation, path);
    }
}
