/*
 * Starts a multi-item download from a ListRequest. Each listed link and each listed directory adds
 * a virtual path to a FileSender, and entries that are neither are skipped. A reply callback
 * carrying the list of accepted resources is sent at once, and the FileSender is returned as the
 * operation result. If the base path fails its check, or the list is non-empty but nothing was
 * accepted, null is returned instead.
 */
package qnext.external.services.file.server.dispatch.handlers;

import java.util.Vector;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.ListRequest;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.LinkResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.ResourceList;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.FileSender;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.dispatch.OperationResult;
import qnext.external.services.file.server.service.FileService;

public class DownloadOperationHandler extends ResultHandler {
    
    public DownloadOperationHandler(Dispatcher dispatcher) {
        super(dispatcher);        
    }

    @Override
    public OperationResult execute(OperationContext context) {        
        
        FileSender result = null;
        
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService service = dispatcher.getFileService();
        Long packetUID = data.getPacketUID();

        if( null != data && data instanceof ListRequest ) {

            KFSListResource listResource = ((ListRequest) data).getResource();    
            Vector list = listResource.getList();
            VirtualPath pathVirtual = listResource.getPathVirtual();
            
            OperationCallback callback =
                new OperationCallback(304, packetUID, OperationType.READ, pathVirtual);
            
            // The root counts as existing without asking the file service. Any other base path
            // must pass checkPath, and its outcome stays in the callback that is sent.
            boolean pathExists = true;
            if(false == pathVirtual.isRoot()) {                    
                service.checkPath(pathVirtual, false, callback);
                pathExists = callback.isSuccess();
            }

            // Built even when the path check fails, so the reply always carries a resource list,
            // which is empty in that case.
            ResourceList resources = new ResourceList(pathVirtual);
            if(pathExists) {
                
                FileSender fileSender = new FileSender(transmitter, packetUID, service);
                
                for ( int i = 0; i < list.size(); i++ ) {
                    
                    BaseResource resource = (BaseResource)list.get( i );

                    if ( resource != null ) {
                        
                        VirtualPath path = null;

                        // A link contributes its own path, and an empty list is put into the reply
                        // in place of the link itself.
                        if(resource instanceof LinkResource) {          
                            
                            path = ((LinkResource) resource).getPath();
                            resources.put(ResourceFactory.createEmptyList());
                        }
                        else {                        
                            
                            // Plain files get no path, so they are left out of both the reply and
                            // the sender.
                            if(resource.isDirectory()) {
                                
                                path = new VirtualPath(pathVirtual, resource.getName());
                                
                                // This READ check only decides whether the directory appears in
                                // the reply; its path is still given to the sender below.
                                if(service.checkOperation((KOperationBase) OperationType.READ, path,
                                        (OperationCallback) null).isSucceed())
                                    resources.put(resource);
                            }
                        }
                        if(null != path) {
                            fileSender.addPath(path);
                        }
                    }
                }                        
                
                // For example, three listed directories all refused READ leave resources empty, so
                // the callback gets status 3 and no sender is returned. An empty request list
                // still returns the sender.
                if ( resources.size() == 0 && list.size() > 0 ) {                            
                    callback.setStatus(3);
                }
                else {
                    result = fileSender;
                }   
            }
            
            // The reply is sent before the sender is returned to the caller.
            callback.setResult(resources);            
            transmitter.send(callback);
        }
        else {
            Dispatcher.reportUnexpectedData(data, "KFSRequestDownloadOperation");            
        }
        return result;        
    }
}
