package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * The answer to a request: its command (2 listing, 301 file-system operation, 302 upload,
 * 303 download, 304 download list, 305 path check), the packet id of the request, the status
 * (operation, path, reason) and the data (a listing, a resource...).
 */
public class OperationCallback extends KFSTransferData {

    private static final long serialVersionUID = 1L;

    private final KMessageStatus status;
    private Object data;

    public OperationCallback(int command, Long packetUID, KOperationBase operation, KPath path) {
        super(command, packetUID);
        // Starts as success (reason -1) until a respond or setStatus sets an error code.
        status = new KMessageStatus(operation, path);
    }

    public KMessageStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSucceed();
    }

    public void setStatus(int reason) {
        status.setStatus(reason);
    }

    /** Succeeded on the path. */
    public void respond(KPath path) {
        // -1 is the success reason used throughout.
        respond(path, -1);
    }

    /** Finished on the path with the reason (-1 or 0 for success). */
    public void respond(KPath path, int reason) {
        status.setPath(path);
        status.setStatus(reason);
    }

    public void respond(int reason) {
        status.setStatus(reason);
    }

    /** Sets the path and the outcome code of the operation on it. */
    public void setPath(KPath path, int code) {
        respond(path, code);
    }

    public Object getData() {
        return data;
    }

    /**
     * data, result, resource and resources are one field, so each setter replaces what the others
     * stored.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getResult() {
        return data;
    }

    public void setResult(Object result) {
        data = result;
    }

    public boolean hasResult() {
        return null != data;
    }

    public Object getResource() {
        return data;
    }

    public Object getResources() {
        return data;
    }

    /** An item that was refused is skipped by whoever walks the results. */
    public boolean isSkipped() {
        // Skipped exactly when the status holds a positive reason.
        return false == status.isSucceed();
    }

    /** True when the answer asks the client a question (see OverwriteResponse). */
    public boolean isAnswer() {
        // False for every answer except the subclasses that override it.
        return false;
    }

    /** A listing may come in parts; false while more parts follow. */
    public boolean isLast() {
        // Always true here; only a subclass can report that more parts follow.
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " " + status;
    }
}
