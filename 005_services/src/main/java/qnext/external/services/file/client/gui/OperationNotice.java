package qnext.external.services.file.client.gui;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Tells the window that an operation changed a path, so the views showing it are updated.
 */
public class OperationNotice {

    private final KOperationBase operation;
    private final KPath path;

    public OperationNotice(KOperationBase operation, KPath path) {
        this.operation = operation;
        this.path = path;
    }

    public OperationNotice(KMessageStatus status) {
        // The status must not be null; its operation and path are taken as they are.
        this(status.getOperation(), status.getPath());
    }

    public KOperationBase getOperation() {
        return operation;
    }

    public KPath getPath() {
        return path;
    }
}
