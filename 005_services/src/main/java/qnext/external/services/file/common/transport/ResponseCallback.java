package qnext.external.services.file.common.transport;

import qnext.external.services.file.common.data.message.KFSTransferData;

/**
 * Receives the answers to a request that was sent with a callback.
 */
public interface ResponseCallback {
    /**
     * @return true while further answers to the same request are expected
     */
    boolean onNetData(KFSTransferData message);
}
