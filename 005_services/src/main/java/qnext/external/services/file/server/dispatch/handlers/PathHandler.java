/*
 * Answers a path request by asking the file service to check the given virtual path and then
 * sending the callback that records the result. The callback is tagged with code 305 and the
 * CREATE operation type. Any other data is reported as unexpected, and no reply is sent.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.PathRequest;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;

public class PathHandler extends OperationHandler {

    public PathHandler(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void process(OperationContext context) {

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService service = dispatcher.getFileService();

        if (null != data && data instanceof PathRequest) {

            VirtualPath path = ((PathRequest) data).getPath();
            Long packetUID = data.getPacketUID();
            OperationCallback callback = new OperationCallback (305,
                                                                packetUID, OperationType.CREATE, path);
            
            // The callback is sent whether the check passed or not, so the client gets an answer
            // either way.
            service.checkPath(path, false, callback);
            transmitter.send(callback);
        }
        else {
            Dispatcher.reportUnexpectedData(data, "KFSRequestPath");
        }
    }
}
