package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.listener.CommonListener;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Specify the operation status for one or more transfer files.
*/

public interface TransferListener extends CommonListener {

    /**
     * State values are plain ints; setState does no range check, so any other value is kept as it
     * is.
     */
    int STATE_INITIAL = 0;
    int STATE_ACTIVE = 1;
    int STATE_PAUSED = 2;
    int STATE_FINISHED = 3;

    // returns the current state of the
    // tranfer process.
    int getState();

    // set a new state.
    void setState(int newState);

   /**
     * Submit newly completed file transfer operation status
     */
    void reportStatus(KMessageStatus status);

    /**
     * File transfer operation running on a file has started.
     */
    void onFileStarted(SystemPath tmo, boolean isDownload);


    /**
     * Indicates operation on this file has finished.
     */
    void onFileFinished(SystemPath tmo, boolean isDownload);


    /**
     * Indicates transfer operation related to the file has
     * totally completed.
     */
    void onFileComplete(SystemPath tmo, boolean isDownload);


    /**
     * Invoked when the recursion of this operation has finished.
     *
     * @param canceled  true if the recursion was canceled;
     *        false if the entire recursion was completed.
     */
    void onRecurseFinished(boolean canceled);


    // cancel the operation.
    void cancel();

}
