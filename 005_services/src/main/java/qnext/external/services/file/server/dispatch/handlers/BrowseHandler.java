/*
 * Answers a browse request. A SearchRequest with no filter is passed to the file service as a
 * BROWSE of its path and flags, the service fills in the callback, and the callback is sent to the
 * client. A request that carries a filter is logged as an error and is not browsed. Data of any
 * other type is ignored without a reply.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.SearchRequest;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.lib.external.util.path.KPath;

public class BrowseHandler extends OperationHandler {

    public BrowseHandler(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void process(OperationContext context) {

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService service = dispatcher.getFileService();        
        
        if ( null != data && data instanceof SearchRequest ) {
            
            SearchRequest request = (SearchRequest) data;
            OperationCallback response = createCallback(request.getPath(), request.getPacketUID());

            if (null == request.getFilter()) {

                service.browse(OperationType.BROWSE, request.getPath(), request.getFlags(), response);
            }
            else {
                DebugLog.log("Browse request with non-null search filter!", DebugLog.Level.ERROR, false);
            }

            // With no filter the reply is always sent; with a filter it goes out only if the
            // callback reports failure.
            if(false == response.isSuccess() || request.getFilter() == null) {
                transmitter.send(response);
            }
        }
    }

    /**
     * Shared with SearchHandler, so browse and search replies carry the same code, the BROWSE type
     * and the request path.
     */
    static OperationCallback createCallback(KPath path, Long packetUID) {
        return new OperationCallback(2, packetUID, OperationType.BROWSE, path);
    }

}
