/*
 * Checks whether an upload may go ahead and replies with the result. The target's parent path is
 * checked first, then the target needs WRITE access if it exists or CREATE access if it does not,
 * and an existing directory at the target gets status 14. On success the file manager drops the
 * target path. For an existing file, the reply carries the file's resource and, when the client's
 * length is not shorter than the local file, a hash of the local file.
 */
package qnext.external.services.file.server.dispatch.handlers;

import java.io.File;
import java.io.IOException;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.UploadRequest;
import qnext.external.services.file.common.data.message.UploadResponse;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.lib.external.util.HashUtil;
import qnext.external.services.lib.external.util.path.SystemPath;

public class UploadFileHandler extends OperationHandler {
    public UploadFileHandler(Dispatcher dispatcher) {
        super(dispatcher);        
    }

    @Override
    public void process(OperationContext context) {

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService service = dispatcher.getFileService();
        Long packetUID = data.getPacketUID();

        if (null != data && data instanceof UploadRequest ) {

            UploadRequest uploadRequest = (UploadRequest) data;

            VirtualPath externalPath = VirtualPath.fromString(uploadRequest.getName(), "%%");

            UploadResponse uploadResponse =
                    new UploadResponse(302, packetUID, OperationType.UPLOAD, externalPath);

            SystemPath systemPath = service.resolvePath(externalPath);

            VirtualPath parentPath = externalPath.getParent();

            // When checkPath leaves the response failed, checkParent is tried on the same
            // response, and the later steps go by whatever state it leaves.
            service.checkPath(parentPath, false, uploadResponse);

            if(false == uploadResponse.isSuccess()) {
                service.checkParent(parentPath, uploadResponse);
            }

            FileManager.log("SP - UPL: " + systemPath.getFullName());

            File file = new File ( systemPath.getFullName() );

            // Existence is read once here and drives both the access check and the reply content
            // below.
            boolean exist = file.exists();

            if(uploadResponse.isSuccess()) {

                if(exist) {
                    service.checkOperation(OperationType.WRITE, externalPath, uploadResponse);
                }
                else {
                    service.checkOperation(OperationType.CREATE, externalPath, uploadResponse);
                }
            }

            if(uploadResponse.isSuccess()) {
                
                if(exist) {
                    if(file.isDirectory()) {
                        // A directory at the target path sets status 14 on the reply instead of
                        // attaching a resource.
                        uploadResponse.setStatus(14);
                    }
                    else {
                        uploadResponse.setResult(ResourceFactory.fromFile(file));
                    }
                }
                else {
                    // No file exists yet, so the null result also skips the hash step below.
                    uploadResponse.setResult((Object) null);
                }
            }

            /*
            *    Unregister the target only in the case when the upload destination
            *    is expected to be successfully modified.
            */
            if( uploadResponse.isSuccess() ) {

                FileManager io = context.getIo();
                if(io != null) {
                    FileManager.log("Server - registering: " + systemPath.getFullName() );
                    io.removeFile( systemPath );
                }
            }

            // Only the existing-file branch above sets a non-null result, and the path is resolved
            // again before the file is read.
            boolean computeHash = uploadResponse.isSuccess() && (null != uploadResponse.getResult());
            if(computeHash) {
                
                systemPath = service.resolvePath(externalPath);
                File localFile = new File(systemPath.toString());

                long localLength = localFile.length();
                // The whole local file is hashed only when the client's length is at least the
                // local length. For example, a 500-byte upload onto an 800-byte local file gets no
                // hash, while 800 onto 500 hashes all 500 bytes.
                if(uploadRequest.getLength() >= localLength) {

                    try {
                        Long fileHash = null;
                        long hash = HashUtil.computeHash(localFile, localLength);
                        fileHash = new Long(hash);
                        // The hash is stored together with the number of bytes it covers.
                        uploadResponse.setHash(fileHash, localLength);

                    } catch (IOException e) {

                        // A read error is logged, and the reply is still sent without a hash.
                        DebugLog.println( "FSS Srv: IOException trying to get the hash code of: "+ systemPath.toString() + " during upload" );
                    }
                }
            }
            // Sent for every valid request, whether the checks passed or not.
            transmitter.send(uploadResponse);
        }
        else {
                        
            Dispatcher.reportUnexpectedData(data, "KFSRequestUploadFile");
        }
    }
}
