/*
 * Bundles what one dispatched request needs: the decoded message, the file manager, the client
 * connection and a request type code. Handlers read these through getters, and the class has no
 * setters. The constructor is package-private, so only code in the dispatch package creates a
 * context.
 */
package qnext.external.services.file.dispatch;

import qnext.external.services.common.connection.ClientConnection;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.server.session.TransferSession;

public class OperationContext{

    private KFSTransferData data;
    private FileManager io;
    private ClientConnection clientData;
    private int requestType;
    
    OperationContext(ClientConnection clientData, int requestType, KFSTransferData data, FileManager io){
        this.data = data;
        this.io = io;
        this.clientData = clientData;
        this.requestType = requestType;
    }

    public KFSTransferData getData() {
        return data;
    }

    public FileManager getIo() {
        return io;
    }

    public ClientConnection getClientData() {
        return clientData;
    }
    
    /**
     * Finds the transmitter through the connection's external data, which must be a
     * TransferSession. Any other value, including null, is logged as an error and null is
     * returned, so a session has to be attached to the connection before a handler sends through
     * the result.
     */
    public Transmitter getNetTransmitter() {
        Transmitter transmitter = null;

        Object o = clientData.getExternalData();
        if(null != o && o instanceof TransferSession) {
            transmitter = ((TransferSession)o).getTransmitter();
        }
        else {
            DebugLog.log("getNetTransmitter() - problem with clientExternalDataObj: " + o,
                DebugLog.Level.ERROR, false);
        }
        return transmitter;
    }
    
    public int getRequestType() {
        return requestType;
    }

}
