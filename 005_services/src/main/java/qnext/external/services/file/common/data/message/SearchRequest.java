package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * Lists a folder (command 2, no filter) or searches below it for names matching the filter
 * (command 3).
 */
public class SearchRequest extends PathMessage {

    private static final long serialVersionUID = 1L;

    /**
     * When built by MessageFactory, only 0 or 1: refresh for command 2, isBrowse for command 3.
     */
    private final int flags;

    public SearchRequest(int command, Long packetUID, VirtualPath path, String filter, int flags) {
        super(command, packetUID, path, filter);
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
