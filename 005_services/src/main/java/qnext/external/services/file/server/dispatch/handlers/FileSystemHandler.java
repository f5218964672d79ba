/*
 * Handles a generic file-system request. The request's path, operation type and arguments go to
 * the file service, which performs the operation and writes the outcome into a callback, and the
 * callback is then sent to the client. Data of any other type is reported as unexpected, and no
 * reply is sent.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.file.common.data.message.FileSystemRequest;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;

public class FileSystemHandler extends OperationHandler {

    public FileSystemHandler(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void process(OperationContext context) {

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();

        if (null != data && data instanceof FileSystemRequest) {
            
            performOperation(transmitter, data);            
        }
        else {

            Dispatcher.reportUnexpectedData(data, "KFSRequestOperFileSystem");
        }
    }

    private void performOperation(Transmitter transmitter, KFSTransferData data) {
        
        FileService service = dispatcher.getFileService();        
        FileSystemRequest request = (FileSystemRequest) data;
        // The callback carries no path, so only the packet UID and the request's operation type
        // identify the reply.
        OperationCallback response =
                new OperationCallback(301,
                                       request.getPacketUID(),
                                       request.getOperationType(),
                                       null);

        // The transmitter is handed to the service as well, and the callback below is sent after
        // this call returns, whatever the outcome.
        service.performFileSystemOperation(request.getPath(), request.getOperationType(),
                                           request.getArgs(), transmitter, response);
        transmitter.send(response);
    }
}
