package qnext.external.services.file.common.net;

import qnext.external.services.file.common.transport.ResponseCallback;

/**
 * Receives network messages meant for it (see ResponseCallback.onNetData).
 */
public interface MessageReceiver extends ResponseCallback {
}
