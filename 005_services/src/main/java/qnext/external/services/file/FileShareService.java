package qnext.external.services.file;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.connection.ClientConnection;
import qnext.external.services.common.connection.Connection;
import qnext.external.services.common.connection.ConnectionManager;
import qnext.external.services.common.filescan.TracingFileListener;
import qnext.external.services.common.filescan.FileScanManager;
import qnext.external.services.common.transfer.FileTransferManager;
import qnext.external.services.common.transfer.TransferInfo;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.transport.NetTransmitter;
import qnext.external.services.file.core.access.FileOperations;
import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.file.server.session.TransferSession;
import qnext.external.services.file.webshare.FileWebHandler;
import qnext.external.services.logging.DebugLog;
import qnext.peernode.transfer.FileEvent;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * The file-sharing server: serves the owner's shared folders to each connected contact, and to
 * the web share.
 */
public class FileShareService extends DefaultServer {

    /** The running servers, by zone (storage id). */
    private static final Hashtable services = new Hashtable();

    private String storageId;
    private VirtualFolderConfig folders;
    private FileManager io;
    private FileScanManager scan;
    private FileService fileService;
    private Dispatcher dispatcher;
    private FileWebHandler webHandler;
    private final ConnectionManager connections = new ConnectionManager();
    private final Hashtable clients = new Hashtable();

    /**
     * Reads the shared folders from the zone's configuration (else the server part; else what
     * the host keeps for the zone) and starts serving them.
     */
    @Override
    public boolean initializeService(String configuration, String extra) {
        // Without a host api there is no zone name; the later steps still run, but the file
        // manager is not initialized.
        storageId = (null == api) ? "" : api.getZoneName();
        // Order of precedence: the configuration, then extra, then the host's instance data; here
        // an empty string counts as missing.
        String config = configuration;
        if (null == config || config.length() == 0) {
            config = extra;
        }
        if ((null == config || config.length() == 0) && null != api) {
            config = api.getInstanceData(storageId);
        }
        folders = new VirtualFolderConfig();
        if (null != config && config.length() > 0) {
            folders.loadString(config);
        }
        io = new FileManager();
        // A failed file manager is only logged; serving goes on.
        if (null == api || false == io.init(api)) {
            DebugLog.log("FSS Srv: no file transfer service", DebugLog.Level.WARNING, false);
        }
        // a file uploaded into a share goes into the scan's index as it lands
        io.addListener(new FileTransferManager.FileTransferCallback() {
            public void onEventUpdated(TransferInfo info, boolean fromServer) {
            }

            // scan is read when a transfer ends, not when the listener is added; it is assigned
            // just below.
            public void onStatusChanged(TransferInfo info) {
                if (FileEvent.DONE == info.getStatus()) {
                    scan.forceAction(info.getLocalPath().toFile(), FileScanManager.ACTION_CREATE, null);
                }
            }

            public boolean onConfirmReceive(TransferInfo info) {
                // Every incoming file is accepted without asking.
                return true;
            }
        });
        // the background scan indexes the shared folders for the searches
        scan = new FileScanManager(storageId, new TracingFileListener(), ".*", FileScanManager.FLAG_RECURSIVE);
        for (Enumeration e = folders.elements(); e.hasMoreElements();) {
            // Every element of folders must be a KFSFolderVirtual; each one's system path becomes
            // a root of the scan.
            scan.addFilter(((KFSFolderVirtual) e.nextElement()).getPathSystem().toFile());
        }
        // Runs once, after all the roots are added.
        scan.revalidate();
        fileService = new FileService(folders, scan);
        dispatcher = new Dispatcher(fileService, io);
        webHandler = new FileWebHandler(new FileOperations(fileService), api);
        // Registered last, so getService returns a server only once it is fully built. A second
        // server of the same zone replaces the first here.
        services.put(storageId, this);
        return true;
    }

    @Override
    public void threadAdded(BroadcastNode node, int threadId) {
        // One connection per node; a node seen before gets its existing connection back.
        Connection connection = connections.getOrCreate(false, node);
        // Keyed by node: a second thread from the same node replaces the earlier client.
        clients.put(node, new ClientConnection(threadId, new TransferSession(new NetTransmitter(connection))));
    }

    @Override
    public boolean parseData(BroadcastNode node, Object data) {
        ClientConnection client = (ClientConnection) clients.get(node);
        Connection connection = connections.get(node);
        // Data from a node without a thread, or whose connection is gone, is refused.
        if (null == client || null == connection) {
            return false;
        }
        Object message = connection.decodeObject(data);
        // A null decode also fails the instanceof and is reported.
        if (false == message instanceof KFSTransferData) {
            Dispatcher.reportUnexpectedData(null, "message from " + client.getConnectionId());
            return false;
        }
        dispatcher.dispatch(client, (KFSTransferData) message);
        return true;
    }

    /** A contact left: the folders registered for it are dropped. */
    @Override
    public void threadRemoved(BroadcastNode node, int threadId) {
        ClientConnection client = (ClientConnection) clients.remove(node);
        if (null != client) {
            // The leave is dispatched while the client's connection still exists; it is removed
            // only after.
            dispatcher.dispatchNow(client, MessageFactory.createRequest(MessageFactory.CMD_LEAVE));
        }
        // Removed even when no client was known for the node.
        connections.remove(node);
    }

    @Override
    public void closeService() {
        // Unregistered first, so getService no longer hands out a server being torn down. Closing
        // either of two servers of one zone removes the entry.
        services.remove(storageId);
        dispatcher.close();
        scan.close();
        connections.closeAll();
        folders.clear();
    }

    /** The web share of the zone, for the zone's web application. */
    public FileWebHandler getWebHandler() {
        return webHandler;
    }

    /** The running server of the zone, or null. */
    public static FileShareService getService(String storageId) {
        return (FileShareService) services.get(storageId);
    }

    /**
     * Debug commands of the client window for the server of the zone: 1 writes the shared
     * folders to the log, 2 the memory in use.
     */
    public static Object executeCmd(String storageId, int command, Object data) {
        FileShareService service = getService(storageId);
        if (null == service) {
            // An unknown zone does nothing; the result is always null.
            return null;
        }
        switch (command) {
            case 1:
                DebugLog.println(String.valueOf(service.folders));
                break;
            case 2:
                DebugLog.println(DebugLog.getMemoryInfo());
                break;
            default:
                break;
        }
        return null;
    }
}
