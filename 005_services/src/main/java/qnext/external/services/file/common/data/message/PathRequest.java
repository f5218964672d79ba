package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * Asks whether a path of the shared tree exists and may be used (command 305).
 */
public class PathRequest extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public PathRequest(Long packetUID, VirtualPath path) {
        // Command 305 is fixed; its answer carries the same command.
        super(305, packetUID, path);
    }
}
