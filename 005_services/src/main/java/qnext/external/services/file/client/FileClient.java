package qnext.external.services.file.client;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.connection.Connection;
import qnext.external.services.common.connection.ConnectionManager;
import qnext.external.services.file.client.gui.DualPanelClient;
import qnext.external.services.file.client.logic.ClientLogic;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.transport.NetTransmitter;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.file.common.window.WindowData;
import qnext.external.services.lib.codec.serial.ObjectSerializer;
import qnext.external.services.logging.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * The file-sharing client of one contact's shares: its two-pane window sends the requests to the
 * contact's server, and each answer goes to whoever waits for it, else to the window.
 */
public class FileClient extends DefaultClient implements ClientCallback {

    /** Who waits for the answers to each request, by packet id. */
    private final Hashtable callbacks = new Hashtable();
    private final ConnectionManager connections = new ConnectionManager();
    private Connection connection;
    private NetTransmitter transmitter;
    private ClientLogic clientLogic;
    private TransferManager transferManager;
    private DualPanelClient window;
    /** The state of the window and of the queue, kept while the client runs. */
    private final ClientConfiguration configuration = new ClientConfiguration();
    /** Where the window's state is kept between runs: a file in the account folder. */
    private File guiStateFile;

    @Override
    public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
        super.initializeClient(node, panel, descriptor);
        // Reuses the node's connection if the manager already holds one.
        connection = connections.getOrCreate(false, node);
        transmitter = new NetTransmitter(connection);
        transmitter.setFileClient(this);
        clientLogic = new ClientLogic();
        clientLogic.setTransferSink(transmitter);
        WindowData data = new WindowData();
        data.put(WindowData.KEY_PANEL, panel);
        data.put(WindowData.KEY_CREATOR, this);
        data.put(WindowData.KEY_SKIN, api.skin);
        // Built before the TransferManager, which needs the window's explorer panel.
        window = new DualPanelClient(data, this, clientLogic.getCommandHandler(), null, api);
        // the queue of this contact's thread: the server sends the files on it
        transferManager = new TransferManager(api.getClientThreadID(), api, transmitter,
                window.getExplorerPanel(), null, clientLogic.getPermissions());
        window.getExplorerPanel().setModels(transferManager.getQueue(), transferManager);
        window.setTransferQueue(transferManager);
        // One file for every contact; each contact's queue is kept inside it under its thread id.
        guiStateFile = new File(api.getAccountPath(), "PLFTCLNT.state");
        try {
            // A missing file throws an IOException and leaves the defaults.
            Object saved = ObjectSerializer.deserialize(Files.readAllBytes(guiStateFile.toPath()));
            // Content of any other type is ignored.
            if (saved instanceof ClientConfiguration) {
                configuration.setGuiState(((ClientConfiguration) saved).getGuiState());
                // the queue kept from before goes on once connected (notifyReady)
                configuration.setQueueState(api.getClientThreadID(), ((ClientConfiguration) saved).getQueueState(api.getClientThreadID()));
            }
        } catch (IOException e) {
            // nothing kept yet
        }
        // The configuration reaches the window before start, so the kept dividers and views apply
        // on first show.
        window.setClientConfig(configuration);
        clientLogic.init(window.getGuiHandler(), null, transferManager);
        try {
            // start runs on the event thread while this thread waits; this method must not itself
            // be called on the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    window.start();
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.Level.ERROR);
            return false;
        }
        return true;
    }

    /** Connected: the transfers kept from before go on. */
    public void notifyReady() {
        transferManager.restoreTransfer(configuration);
    }

    /** Room for the two explorers side by side above the queue. */
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(1200, 750);
    }

    /** The two-pane window of the client. */
    public DualPanelClient getWindow() {
        return window;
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
        // Without a connection the data is taken as it came.
        Object message = (null == connection) ? data : connection.decodeObject(data);
        if (false == message instanceof KFSTransferData) {
            return false;
        }
        KFSTransferData transfer = (KFSTransferData) message;
        ResponseCallback callback = (ResponseCallback) callbacks.get(transfer.getPacketUID());
        if (null != callback) {
            // false from the callback means it expects nothing more; true keeps it registered for
            // further answers.
            if (false == callback.onNetData(transfer)) {
                releaseCallback(transfer.getPacketUID());
            }
            // A packet taken by a callback is never passed to the window.
            return true;
        }
        // With no waiting callback and no window, the packet is left unhandled.
        return (null != window) && window.handleCommand(transfer);
    }

    @Override
    public void closeClient() {
        if (null != window) {
            // The window and queue state are exported first; the merge below reads them from
            // configuration.
            window.exportGuiState(configuration);
            transferManager.saveState(configuration);
            ClientConfiguration stored = configuration;
            try {
                // the other contacts' queues kept in the file stay as they are
                Object saved = ObjectSerializer.deserialize(Files.readAllBytes(guiStateFile.toPath()));
                if (saved instanceof ClientConfiguration) {
                    stored = (ClientConfiguration) saved;
                    stored.setGuiState(configuration.getGuiState());
                    stored.setQueueState(api.getClientThreadID(), configuration.getQueueState(api.getClientThreadID()));
                }
            } catch (IOException e) {
                // nothing kept yet
            }
            try {
                // When the file could not be read, only this client's configuration is written, so
                // the other queues it held are lost.
                Files.write(guiStateFile.toPath(), ObjectSerializer.serialize(stored));
            } catch (IOException e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
            }
            window.stop();
            window.release();
        }
        // Disposed apart from the window, since initialization may have stopped between creating
        // the two.
        if (null != transferManager) {
            transferManager.dispose();
        }
        callbacks.clear();
        connections.closeAll();
    }
}
