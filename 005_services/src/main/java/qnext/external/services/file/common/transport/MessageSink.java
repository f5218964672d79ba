/*
 * Accepts an operation callback; NetTransmitter handles it by queueing it for sending.
 */
package qnext.external.services.file.common.transport;

import qnext.external.services.file.common.data.message.OperationCallback;

public interface MessageSink {
    void accept(OperationCallback kfsoperationcallback);
}
