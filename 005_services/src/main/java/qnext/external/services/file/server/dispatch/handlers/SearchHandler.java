/*
 * Runs a filtered search. A SearchRequest with a filter is handed to the file service, and the
 * service's result is returned to the caller as the operation result. A request without a filter
 * is logged as an error and answered at once. The reply callback comes from
 * BrowseHandler.createCallback, and data of any other type gets no reply and a null result.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.SearchRequest;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.dispatch.OperationResult;
import qnext.external.services.file.server.service.FileService;

public class SearchHandler extends ResultHandler{

    public SearchHandler(Dispatcher dispatcher) {
        super(dispatcher);        
    }

    @Override
    public OperationResult execute( OperationContext context ) {
        OperationResult result = null;

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService service = dispatcher.getFileService();

        if (null != data && data instanceof SearchRequest) {
            
            SearchRequest request = (SearchRequest) data;
            OperationCallback response = BrowseHandler.createCallback(request.getPath(), request.getPacketUID());

            if (null == request.getFilter()) {
                DebugLog.log("Search request with null search filter!", DebugLog.Level.ERROR, false);
            }
            else {
                result = service.search(request.getPacketUID(), request.getPath(),
                    request.getFilter(), request.getFlags(), transmitter, response);
            }
            // A successful search sends nothing from here; this covers failures and the
            // missing-filter case.
            if(false == response.isSuccess() || request.getFilter() == null) {
                transmitter.send(response);
            }
        }
        return result;
    }
}
