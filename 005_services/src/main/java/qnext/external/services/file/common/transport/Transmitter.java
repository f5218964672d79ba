/*
 * Defines how file-service data is sent: plain, mode, callback and async variants for
 * KFSTransferData, callback variants for Message, sending of operation callbacks, and release of a
 * registered callback by packet id. accept comes from MessageSink. In NetTransmitter, each method
 * without a mode uses mode 0, and every send variant enqueues its data.
 */
package qnext.external.services.file.common.transport;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.Message;
import qnext.external.services.file.common.data.message.OperationCallback;

public interface Transmitter extends MessageSink {
  void send(KFSTransferData kfsttransferdata);

  void sendWithMode(int i, KFSTransferData kfsttransferdata);

  void sendWithCallback(KFSTransferData kfsttransferdata, ResponseCallback responsecallback);

  void sendWithModeAndCallback(int i, KFSTransferData kfsttransferdata, ResponseCallback responsecallback);

  void sendMessageWithCallback(Message transferdata, ResponseCallback responsecallback);

  void sendMessageWithModeAndCallback(int i, Message transferdata, ResponseCallback responsecallback);

  void sendAsync(KFSTransferData kfsttransferdata);

  void sendAsyncWithMode(int i, KFSTransferData kfsttransferdata);

  void sendOperation(int i, OperationCallback operationcallback);

  /**
   * Drops the callback registered for packetId by a callback send.
   */
  void release(Long packetId);
}
