package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Builds the requests the client sends. A null packet id gives a new one.
 */
public final class MessageFactory {

    /** Commands of the requests. */
    public static final int CMD_INIT = 0;
    public static final int CMD_LEAVE = 1;
    public static final int CMD_BROWSE = 2;
    public static final int CMD_SEARCH = 3;
    /**
     * 4 cancels a request by its packet id. These low codes differ from the 30x codes the transfer
     * classes fix themselves.
     */
    public static final int CMD_CANCEL = 4;

    private MessageFactory() {
    }

    public static KFSTransferData createInit() {
        return new InitRequest(null, FileShareModule.getInstance().getVersion());
    }

    /** A listing of the folder; refresh (flag 1) asks the server again instead of the client's cache. */
    public static BaseMessage createBrowseMessage(Long packetUID, VirtualPath path, boolean refresh) {
        // A browse carries no filter (null); the flag is 1 only for refresh.
        return new SearchRequest(CMD_BROWSE, packetUID, path, null, refresh ? 1 : 0);
    }

    public static BaseMessage createSearchMessage(Long packetUID, VirtualPath path, String text, boolean isBrowse) {
        // isBrowse travels as flag 1 with command 3.
        return new SearchRequest(CMD_SEARCH, packetUID, path, text, isBrowse ? 1 : 0);
    }

    public static TransferRequest createFileRequest(Long packetUID, KPath source, KPath target, Long hash,
            long length, boolean skipCheck) {
        return new DownloadFileRequest(packetUID, source, target, hash, length, skipCheck);
    }

    public static TransferRequest createSizeRequest(Long packetUID, KPath target, long size) {
        // Only the target's full name and the size are sent; a null target throws here.
        return new UploadRequest(packetUID, target.getFullName(), size);
    }

    public static ResponseMessage createRequest(int command) {
        return new ResponseMessage(command);
    }

    /** Asks the server to stop the request with the given packet id. */
    public static CommandPacket createLongRequest(long packetUID) {
        // The id to cancel travels as the value, while the cancel message gets a fresh id of its
        // own.
        return new CommandPacket(CMD_CANCEL, null, packetUID);
    }

    public static CommandPacket build(Long packetUID, KFSListPath paths, KOperationBase operation, boolean flag) {
        return new FileSystemRequest(packetUID, paths, operation);
    }
}
