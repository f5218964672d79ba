package qnext.peernode.transfer;

import java.io.File;

/**
 * Stand-in for the host client: the peer node's file transfer ("File Transfer"). See
 * {@link FileTransfer} for the in-process engine.
 */
public interface FileTransferAPI
{
    /** Sends a file (its path below the root kept) into the destination folder on the channel. */
    boolean sendFile(int queueID, String sendPath, String sendRoot, String destinationPath, FileTransferMonitor monitor,
        boolean overwrite, int queueOption);

    /** Registers a file this side takes part in, with the monitor told about its transfers. */
    void registerFile(String path, FileTransferMonitor monitor);

    void unregisterFile(String path);

    /** The transfer of the path on the channel: by its sending path, or by its receiving path when asked. */
    FileEvent findAbsoluteEvent(int queueID, String path, boolean receiving);

    void addVirtual(int queueID, String tag, String localPath);

    String getVirtual(int queueID, String tag);

    void removeVirtual(int queueID, String tag);

    /** Opens a received file for viewing. */
    void confirmView(File file);

    /** Told about the transfers of the files of a side. */
    interface FileTransferMonitor
    {
        void updateEvent(FileEvent event, boolean sender);

        /** A file is about to be received; false refuses it. */
        boolean confirmReceive(FileEvent event);
    }
}
