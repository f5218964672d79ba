package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.KFSListPath;

/**
 * An explorer's request to create, delete or rename items (command 301 when sent on).
 */
public class OperationRequest extends Message {

    private static final long serialVersionUID = 1L;

    private final KFSListPath pathList;
    private final KOperationBase operation;

    public OperationRequest(KFSListPath pathList, KOperationBase operation) {
        // A null id means every OperationRequest gets a new packet id; none can reuse an earlier
        // one.
        super(301, null);
        this.pathList = pathList;
        this.operation = operation;
    }

    public KFSListPath getPathList() {
        return pathList;
    }

    public KOperationBase getOperation() {
        return operation;
    }
}
