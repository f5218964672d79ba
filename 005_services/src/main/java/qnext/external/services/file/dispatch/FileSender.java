package qnext.external.services.file.dispatch;

import java.util.Vector;

import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.server.service.FileService;

/**
 * Sends the listing of each queued folder of a multi-item download to the client (command 304).
 */
public class FileSender implements OperationResult {

    private final Transmitter transmitter;
    private final Long packetUID;
    private final FileService service;
    /**
     * Folders queued by addPath. They are listed in the order they were added, each time execute
     * runs.
     */
    private final Vector paths = new Vector();

    public FileSender(Transmitter transmitter, Long packetUID, FileService service) {
        this.transmitter = transmitter;
        this.packetUID = packetUID;
        this.service = service;
    }

    public void addPath(VirtualPath path) {
        paths.add(path);
    }

    public OperationResult execute(OperationContext context) {
        for (int i = 0; i < paths.size(); i++) {
            VirtualPath path = (VirtualPath) paths.get(i);
            // Each folder gets its own callback under the request's packet id, so the client can
            // match every listing to the request.
            OperationCallback callback = new OperationCallback(304, packetUID, OperationType.READ, path);
            // browse either fills the callback with the listing or reports a refusal or missing
            // folder through it. The callback is sent in both cases.
            service.browse(OperationType.BROWSE, path, 0, callback);
            transmitter.send(callback);
        }
        // Nothing is left to run once the listings are sent.
        return null;
    }

    public boolean isReady() {
        return true;
    }
}
