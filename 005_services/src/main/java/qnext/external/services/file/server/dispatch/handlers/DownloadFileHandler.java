/*
 * Serves a single-file download. The request's path is parsed into a virtual path, resolved to a
 * local path, and checked for READ access by the file service. When the client sent a hash, the
 * local file is hashed over the client's stated size, and if the two hashes match, an unchanged
 * reply is sent instead of the file. Otherwise the file is registered with the file manager under
 * this connection, and the reply is sent with the new file id. Requests with skipCheck set still
 * get the READ check but skip the hash comparison.
 */
package qnext.external.services.file.server.dispatch.handlers;

import java.io.File;
import java.io.IOException;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.message.DownloadFileRequest;
import qnext.external.services.file.common.data.message.DownloadResponse;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.lib.external.util.HashUtil;
import qnext.external.services.lib.external.util.path.SystemPath;

public class DownloadFileHandler extends OperationHandler {
    public DownloadFileHandler(Dispatcher dispatcher) {
        super(dispatcher);        
    }

    @Override
    public void process(OperationContext context) {

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileManager io = context.getIo();

        if(null != data && data instanceof DownloadFileRequest) {
            
            DownloadFileRequest request = (DownloadFileRequest)data;
            checkAndDownload(transmitter, io, context.getClientData().getConnectionId(), request);
        }
        else {
                        
            Dispatcher.reportUnexpectedData(data, "KFSRequestDownloadFile");
        }
    }
    
    private void checkAndDownload(Transmitter transmitter, FileManager io, int connectionId,
                                  DownloadFileRequest request) {        
                
        boolean processed = false;
        FileService service = dispatcher.getFileService();

        // The same virtual path is used for the access check and is echoed back in every reply.
        VirtualPath externalPath = VirtualPath.fromString(request.getPath(), "%%");
        
        // Resolved once before any check, so the hash step and sendDownload both work on the same
        // local path.
        SystemPath systemPath = service.resolvePath(externalPath);
        
        // skipCheck only bypasses this block, so processed stays false and the READ check below
        // still runs on a plain OperationCallback.
        if( false ==  request.isSkipCheck()) {
            
            DownloadResponse response = 
                new DownloadResponse(303, 
                                     request.getPacketUID(),
                                     OperationType.READ, 
                                     externalPath);
                
            // The file service records the outcome in the response; a failed check is sent back
            // unchanged in the else branch.
            service.checkOperation(OperationType.READ, externalPath, response);
            
            if(response.isSuccess()) {

                Long hashBefore = null;
                // hashAfter is the client's hash; when it is null, hashBefore stays null and the
                // file is sent in full.
                Long hashAfter = request.getHash();
                
                if(null != hashAfter) {
                                                            
                    File localFile = new File(systemPath.toString());
                    // Hashing happens only when the local length equals the client's size. For
                    // example, a 1000-byte local file checked against a 1200-byte client copy is
                    // not hashed and is resent.
                    if(localFile.exists() && localFile.length() == request.getSize()) {

                        long size = request.getSize();
                        
                        try {
                            long hash = HashUtil.computeHash(localFile, size);
                            hashBefore = new Long(hash);                                    
                        } catch (IOException ex) {
                            DebugLog.println( "FSS Srv: IOException trying to get the hash code of: "+ systemPath.toString() + " during download" );
                        }
                    }
                }                    

                // A missing local hash (no client hash, no file, size mismatch, or read error)
                // always forces a full send.
                if(null == hashBefore || hashBefore.longValue() != hashAfter.longValue()) {
                    sendDownload(transmitter, io, connectionId, request, externalPath,
                                                                      systemPath, response);
                    processed = true;
                }
                else {
                    
                    // same hash on both sides: answer without sending the file again
                    response.setUnchanged(true);
                    // No file is registered with the file manager on this path, so the reply
                    // carries no file id.
                    transmitter.send(response);
                    processed = true;
                }
            }
            else {
                // The READ check failed, so the failure reply is sent and no file is registered.
                transmitter.send(response);                    
                processed = true;
            }
        }

        // Reached only when skipCheck is set, since every branch inside the check block sets
        // processed.
        if(false == processed) {

            OperationCallback callback = new OperationCallback(303,
                                                               request.getPacketUID(),
                                                               OperationType.READ, 
                                                               externalPath);

            service.checkOperation(OperationType.READ, externalPath, callback);

            if(callback.isSuccess()) {
                sendDownload(transmitter, io, connectionId, request, externalPath, systemPath,
                             callback);
            }
            else {
                transmitter.send(callback);
            }
        }
    }

    private void sendDownload(Transmitter transmitter, FileManager io, int connectionId,
                              DownloadFileRequest request, VirtualPath externalPath,
                              SystemPath systemPath, OperationCallback response) {
        
        // Registers the local file for this connection, together with the parent of the request's
        // file. A result of -1 skips both the path update and the send.
        int uid = io.addFile( connectionId, systemPath, request.getFile().getParent() );
        if(uid != -1) {

            // Attaches the virtual path and the new file id to the reply before it is sent.
            response.setPath(externalPath, uid);
            transmitter.send(response);
        }

    }
}
