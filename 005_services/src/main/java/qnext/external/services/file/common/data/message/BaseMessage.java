package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * A request about one path of the shared tree.
 */
public abstract class BaseMessage extends Message {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; subclasses read it only through getPath.
     */
    private final VirtualPath path;

    protected BaseMessage(int command, Long packetUID, VirtualPath path) {
        super(command, packetUID);
        this.path = path;
    }

    public VirtualPath getPath() {
        return path;
    }
}
