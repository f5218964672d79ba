package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Outcome of an operation on a path: the reason is -1 (or 0) on success, else the error code
 * (3 failed, 6 invalid path, 7 access denied, 9 not found, 14 a folder is in the way...).
 */
public class KMessageStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private KOperationBase operation;
    private KPath path;
    private int reason;

    public KMessageStatus(KOperationBase operation, KPath path, int reason) {
        this.operation = operation;
        this.path = path;
        this.reason = reason;
    }

    /**
     * @param status 1 done or 3 failed, which follows from the reason
     */
    public KMessageStatus(KOperationBase operation, KPath path, int status, int reason) {
        // status is dropped; only the reason is kept, and isSucceed derives the outcome from it.
        this(operation, path, reason);
    }

    public KMessageStatus(KOperationBase operation, KPath path) {
        this(operation, path, -1);
    }

    public KOperationBase getOperation() {
        return operation;
    }

    public KPath getPath() {
        return path;
    }

    /**
     * Package-private, so only OperationCallback.respond moves a status to another path.
     */
    void setPath(KPath path) {
        this.path = path;
    }

    public int getReason() {
        return reason;
    }

    public boolean isSucceed() {
        // Any reason of 0 or below counts as success, -1 included; only positive codes are errors.
        return reason <= 0;
    }

    public boolean isFinished() {
        // Always true, because the status holds no in-progress state.
        return true;
    }

    /**
     * setError and setStatus write the same field; the name only states the caller's intent.
     */
    public void setError(int reason) {
        this.reason = reason;
    }

    public void setStatus(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return operation + " " + path + ": " + reason;
    }
}
