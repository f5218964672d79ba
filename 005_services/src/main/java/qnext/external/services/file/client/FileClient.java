package qnext.external.services.file.client;

import java.util.Hashtable;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.connection.Connection;
import qnext.external.services.common.connection.ConnectionManager;
import qnext.external.services.file.client.logic.ClientLogic;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.transport.NetTransmitter;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * The file-sharing client of one contact's shares: sends the requests of its window to the
 * contact's server and hands each answer to whoever waits for it.
 */
public class FileClient extends DefaultClient {

    /** Who waits for the answers to each request, by packet id. */
    private final Hashtable callbacks = new Hashtable();
    private final ConnectionManager connections = new ConnectionManager();
    private Connection connection;
    private NetTransmitter transmitter;
    private ClientLogic clientLogic;
    private TransferManager transferManager;

    @Override
    public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
        super.initializeClient(node, panel, descriptor);
        connection = connections.getOrCreate(false, node);
        transmitter = new NetTransmitter(connection);
        transmitter.setFileClient(this);
        clientLogic = new ClientLogic();
        clientLogic.setTransferSink(transmitter);
        transferManager = new TransferManager(connection.getChannel(), api, transmitter,
                clientLogic.getCommandHandler(), null, clientLogic.getPermissions());
        clientLogic.init(clientLogic.getCommandHandler(), null, transferManager);
        return true;
    }

    /** The client's request logic (browse cache, permissions of the contact's shares). */
    public ClientLogic getClientLogic() {
        return clientLogic;
    }

    /** The transfer queue of this contact's shares. */
    public TransferManager getTransferManager() {
        return transferManager;
    }

    /** The transmitter the requests to the server go through. */
    public NetTransmitter getTransmitter() {
        return transmitter;
    }

    public void registerCallback(Long packetId, ResponseCallback callback) {
        if (null != packetId && null != callback) {
            callbacks.put(packetId, callback);
        }
    }

    public void releaseCallback(Long packetId) {
        if (null != packetId) {
            callbacks.remove(packetId);
        }
    }

    /** An answer goes to the callback waiting for its packet id. */
    @Override
    public boolean parseData(BroadcastNode node, Object data) {
        Object message = (null == connection) ? data : connection.decodeObject(data);
        if (false == message instanceof KFSTransferData) {
            return false;
        }
        KFSTransferData transfer = (KFSTransferData) message;
        ResponseCallback callback = (ResponseCallback) callbacks.get(transfer.getPacketUID());
        if (null != callback) {
            if (false == callback.onNetData(transfer)) {
                releaseCallback(transfer.getPacketUID());
            }
            return true;
        }
        return false;
    }

    @Override
    public void closeClient() {
        if (null != transferManager) {
            transferManager.dispose();
        }
        callbacks.clear();
        connections.closeAll();
    }
}
