package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.gui.tableview.RowSelection;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Interface for initiate the file transfer.
 *
*/

public interface TransferQueueHandler {

    /*
     * Downloads a Provider file.
     * @param fileId is the id of the transfer
     * @param srcFile is the file to download
     * @param srcTagPath is the source path of the file
     * @param destTagPath is the destination path
     * @param op is the operation to report to
     */
    boolean downloadFile(Long fileId, PersistentFile srcFile, KPath srcTagPath,
        KPath destTagPath, TransferListener op);


    // upload a file into the provider.
    boolean uploadFile(Long fileId, KPath srcTagPath, KPath destTagPath,
        TransferListener op);


    // tells an underlying transfer manager to pause
    // some transfers.
    void pauseItems(Long[] fileIds);


    // and resume those transfers.
    void resumeItems(Long[] fileIds);


    // removes the items by their ids.
    void removeItems(Long[] idList);


    // cancels the transfer of a file.
    void cancelItems(Long[] fileIds);


    // retry the transfers.
    void retryItems(Long[] fileIds);


    // sets all the transfers as paused or otherwise.
    void setPausedAll(boolean pause);


    /**
     * Removes finished transfers from the handler's list.
     */
    void clearFinished();


    /**
     * Answered for the whole handler, like getActiveCount() and getQueueSize().
     */
    boolean hasActiveTransfers();

    /**
     * The following queries are per transfer id, or for the whole handler when they take no id.
     */
    boolean isPaused(Long fileId);

    boolean isResumable(Long fileId);

    boolean isCancelable(Long fileId);

    boolean isRemovable(Long fileId);

    /**
     * Takes no id: it answers for the handler as a whole, next to setPausedAll().
     */
    boolean canPause();

    boolean canResume();

    // returns true when completed successfully.
    boolean isCompleted(Long fileId);


    // would include anything that will be useful for the viewer
    // to access.
    Object getCellValue(RowSelection key);

    // Get all the information about this fileId.
    Object getCellData(RowSelection key);

 
    /**
     * Create directory on the Provider
     */
    void createDirectory(KPath path);


    // totals of active and queued transfers.
    int getActiveCount();

    /**
     * The number of transfers waiting behind the active ones, counted apart from getActiveCount().
     */
    int getQueueSize();

    // state of one transfer: asking before it starts, failed, or held by the user.
    boolean isRunning(Long fileId);

    boolean isFailed(Long fileId);

    boolean isWaiting(Long fileId);

}
