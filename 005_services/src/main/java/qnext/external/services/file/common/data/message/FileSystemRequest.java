package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Asks the server to create, delete or rename (move) items of the shared tree (command 301).
 */
public class FileSystemRequest extends CommandPacket {

    private static final long serialVersionUID = 1L;

    private final KFSListPath paths;
    private final KOperationBase operation;

    public FileSystemRequest(Long packetUID, KFSListPath paths, KOperationBase operation) {
        // Value 0, since the paths and the operation travel in their own fields.
        super(301, packetUID, 0);
        this.paths = paths;
        this.operation = operation;
    }

    /** The first path the operation works on. */
    public VirtualPath getPath() {
        // Null when the list is empty or its first entry is not a VirtualPath.
        KPath first = (paths.size() > 0) ? (KPath) paths.getAll().nextElement() : null;
        return (first instanceof VirtualPath) ? (VirtualPath) first : null;
    }

    public KOperationBase getOperationType() {
        return operation;
    }

    public KFSListPath getArgs() {
        return paths;
    }
}
