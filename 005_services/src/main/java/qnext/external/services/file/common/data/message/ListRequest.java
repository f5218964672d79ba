package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.resource.KFSListResource;

/**
 * Asks for the items of a folder to be downloaded (command 304).
 */
public class ListRequest extends Message {

    private static final long serialVersionUID = 1L;

    private final KFSListResource resource;

    public ListRequest(Long packetUID, KFSListResource resource) {
        // Command 304 is fixed; the resource names the folder whose items are wanted.
        super(304, packetUID);
        this.resource = resource;
    }

    public KFSListResource getResource() {
        return resource;
    }
}
