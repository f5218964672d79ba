package qnext.external.services.file.client.logic;

/**
 * The owner of the browse and upload tasks, told when a task is over.
 */
public interface TransferRequester extends TransferStatusHandler {
    /**
     * Called from UploadTask.notifyFinished(), so the owner stops holding the task.
     */
    void removeUpload(UploadTask task);
}
