package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * A browse (no filter) or search (filter) request on a folder of the shared tree.
 */
public abstract class PathMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final String filter;

    protected PathMessage(int command, Long packetUID, VirtualPath path, String filter) {
        super(command, packetUID, path);
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    /** The folder the answer is shown for. */
    public VirtualPath getTargetPath() {
        // Same as getPath here; a subclass may name another folder for showing the answer.
        return getPath();
    }
}
