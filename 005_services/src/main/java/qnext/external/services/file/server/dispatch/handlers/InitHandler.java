/*
 * Answers a client's init command. For a real InitRequest, the server information from the file
 * service is registered as folders with the file manager under this connection's id. Whether or
 * not the data was valid, an InitResponse carrying the module version is sent, so the client gets
 * a reply even to bad data. When debugging is enabled, debug prints mark when the command arrives
 * and when the reply goes out.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.InitRequest;
import qnext.external.services.file.common.data.message.InitResponse;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;
import qnext.external.services.file.server.service.FileService;

public class InitHandler extends OperationHandler {

    public InitHandler(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void process(OperationContext context) {
        
        if(Config.DEBUG_ENABLED) {

            DebugLog.print( Config.TAG, "-> Server receive CMD_INIT");
        }

        FileManager io = context.getIo();

        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();

        if(null != data && data instanceof InitRequest) {

            FileService service = dispatcher.getFileService();
            // Folder registration is keyed by connection id, and RemoveFoldersHandler undoes it
            // with the same id and server information.
            io.addFolders(context.getClientData().getConnectionId(), service.getServerInfo() );
        }
        else {

            Dispatcher.reportUnexpectedData(data, "KFSRequestInit");
        }

        // A null message still gets a reply, which uses -1 as its packet UID.
        Long packetUID = null != data ? data.getPacketUID() : new Long( -1L );
        String version = FileShareModule.getInstance().getVersion();        
        transmitter.send(new InitResponse(packetUID, version, ""));
        
        if(Config.DEBUG_ENABLED) {

            DebugLog.print( Config.TAG, "<- Server send CMD_INIT");
        }
    }

}
