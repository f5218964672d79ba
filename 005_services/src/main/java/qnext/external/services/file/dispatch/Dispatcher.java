package qnext.external.services.file.dispatch;

import java.util.Hashtable;

import qnext.external.services.common.connection.ClientConnection;
import qnext.external.services.file.common.api.Releaser;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.CommandPacket;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.server.dispatch.handlers.BrowseHandler;
import qnext.external.services.file.server.dispatch.handlers.DownloadFileHandler;
import qnext.external.services.file.server.dispatch.handlers.DownloadOperationHandler;
import qnext.external.services.file.server.dispatch.handlers.FileSystemHandler;
import qnext.external.services.file.server.dispatch.handlers.InitHandler;
import qnext.external.services.file.server.dispatch.handlers.PathHandler;
import qnext.external.services.file.server.dispatch.handlers.RemoveFoldersHandler;
import qnext.external.services.file.server.dispatch.handlers.SearchHandler;
import qnext.external.services.file.server.dispatch.handlers.UploadFileHandler;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.lib.concurrent.NamedThreadPool;
import qnext.external.services.logging.DebugLog;

/**
 * Runs each request a client sends with the handler of its command, as an OperationTask on a
 * pool of workers. A cancel request (command 4) stops the search it names.
 */
public class Dispatcher implements Releaser {

    private final FileService fileService;
    private final FileManager io;
    /**
     * Maps the command number (as an Integer) to its handler. It is filled only in the
     * constructor, so it does not change while requests arrive.
     */
    private final Hashtable handlers = new Hashtable();
    private final NamedThreadPool pool = NamedThreadPool.create("FSS Dispatcher", 4, 30000L);

    public Dispatcher(FileService fileService, FileManager io) {
        this.fileService = fileService;
        this.io = io;
        // Each command has one handler; registering the same number again would replace the
        // earlier handler.
        register(MessageFactory.CMD_INIT, new InitHandler(this));
        register(MessageFactory.CMD_LEAVE, new RemoveFoldersHandler(this));
        register(MessageFactory.CMD_BROWSE, new BrowseHandler(this));
        register(MessageFactory.CMD_SEARCH, new SearchHandler(this));
        register(301, new FileSystemHandler(this));
        register(302, new UploadFileHandler(this));
        register(303, new DownloadFileHandler(this));
        register(304, new DownloadOperationHandler(this));
        register(305, new PathHandler(this));
    }

    private void register(int requestType, OperationResult handler) {
        handlers.put(Integer.valueOf(requestType), handler);
    }

    public FileService getFileService() {
        return fileService;
    }

    /** Runs the request of the client on a worker. */
    public void dispatch(ClientConnection connection, KFSTransferData data) {
        // A null packet is logged and dropped, so it never reaches a worker.
        if (null == data) {
            reportUnexpectedData(data, "dispatch");
            return;
        }
        int requestType = data.getCommand();
        // Cancel runs on the calling thread, not on the pool, so it reaches a search still running
        // on a worker even when every worker is busy. A cancel that is not a CommandPacket goes on
        // to the handler lookup.
        if (MessageFactory.CMD_CANCEL == requestType && data instanceof CommandPacket) {
            fileService.cancel(Long.valueOf(((CommandPacket) data).getValue()));
            return;
        }
        OperationResult handler = (OperationResult) handlers.get(Integer.valueOf(requestType));
        // Unknown commands are logged and dropped, and the client gets no answer.
        if (null == handler) {
            reportUnexpectedData(data, "request " + requestType);
            return;
        }
        // The context carries the connection, command, packet and file manager, so the handler
        // needs nothing more from this call.
        OperationTask task = new OperationTask(new OperationContext(connection, requestType, data, io), handler, this);
        pool.execute(task);
    }

    /** Runs the request on the calling thread (used when a client leaves). */
    public void dispatchNow(ClientConnection connection, KFSTransferData data) {
        OperationResult handler = (OperationResult) handlers.get(Integer.valueOf(data.getCommand()));
        new OperationTask(new OperationContext(connection, data.getCommand(), data, io), handler, this).run();
    }

    /** Nothing is held per packet: a finished request needs no clean-up. */
    public void release(Long packetId) {
    }

    public void close() {
        pool.shutdownGracefully();
    }

    public static void reportUnexpectedData(KFSTransferData data, String expected) {
        DebugLog.log("FSS Srv: unexpected data " + data + " for " + expected, DebugLog.Level.WARNING, false);
    }

    public static void logMessage(String message) {
        if (Config.LOG_ENABLED) {
            DebugLog.print(Config.LOG_TAG, message);
        }
    }
}
