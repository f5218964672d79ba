/*
 * Sends file-service payloads over a Connection through a DispatchQueue that is started in the
 * constructor. Every send variant wraps its payload and mode in a QueuedItem and enqueues it, and
 * the private Dispatcher later passes each payload to connection.sendObject. Variants that take a
 * callback first register it with the FileClient under the payload's packet UID, and release
 * removes it again. For that reason setFileClient must be called before release. Until then,
 * callback sends still enqueue their data but register nothing.
 */
package qnext.external.services.file.common.transport;

import qnext.external.services.common.connection.Connection;
import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.Message;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.lib.external.util.async.dispatch.DispatchHandler;
import qnext.external.services.lib.external.util.async.dispatch.DispatchQueue;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;

public class NetTransmitter implements Transmitter, ListStateListener {
  private DispatchQueue dispatchQueue;
  private Connection connection;
  private FileClient fileClient;

  public NetTransmitter(final Connection connection) {
    this.connection = connection;
    final Dispatcher dispatcher = new Dispatcher();
    // The queue is started here, so any send after construction can be dispatched.
    dispatchQueue = new DispatchQueue("FSS Net Transmitter", dispatcher);
    dispatchQueue.start();
  }

  public void setFileClient(final FileClient fileClient) {
    this.fileClient = fileClient;
  }

  public void send(final KFSTransferData data) {
    sendWithMode(0, data);
  }

  public void sendWithMode(final int m, final KFSTransferData data) {
    dispatchQueue.enqueue(new QueuedItem(m, data));
  }

  public void sendWithCallback(final KFSTransferData data, final ResponseCallback callback) {
    sendWithModeAndCallback(0, data, callback);
  }

  public void sendWithModeAndCallback(final int m, final KFSTransferData data, final ResponseCallback callback) {
    if (null != this.fileClient) {
      // The callback is registered before enqueueing, so it is in place before the packet can
      // reach the connection.
      this.fileClient.registerCallback(data.getPacketUID(), callback);
    }
    dispatchQueue.enqueue(new QueuedItem(m, data));
  }

  public void sendMessageWithCallback(final Message data, final ResponseCallback callback) {
    sendMessageWithModeAndCallback(0, data, callback);
  }

  public void sendMessageWithModeAndCallback(final int m, final Message data, final ResponseCallback callback) {
    if (null != this.fileClient) {
      this.fileClient.registerCallback(data.getPacketUID(), callback);
    }
    dispatchQueue.enqueue(new QueuedItem(m, data));
  }

  public void sendAsync(final KFSTransferData data) {
    sendAsyncWithMode(0, data);
  }

  public void sendAsyncWithMode(final int m, final KFSTransferData data) {
    dispatchQueue.enqueue(new QueuedItem(m, data));
  }

  public void sendOperation(final int m, final OperationCallback callback) {
    dispatchQueue.enqueue(new QueuedItem(m, callback));
  }

  /**
   * Queues the operation callback for sending
   *
   * @param data contains operation callback
   */
  public void accept(final OperationCallback data) {
    // Operation callbacks go out with mode 0.
    sendOperation(0, data);
  }

  /**
   * Releases the callback registered for the given packet id
   *
   * @param id packet id for finding the callback object
   */
  public void release(final Long id) {
    // fileClient is dereferenced directly, so setFileClient must have been called first.
    this.fileClient.releaseCallback(id);
  }

  public void flush() {
    // Delegates to the queue; the order of sends is kept by the queue.
    dispatchQueue.flush();
  }

  /**
   * Pairs a payload with the mode given by the caller; the non-mode methods use 0.
   */
  private class QueuedItem {
    private int operation;
    private Object payload;

    public QueuedItem(final int op, final Object pl) {
      operation = op;
      payload = pl;
    }

    public Object getPayload() {
      return payload;
    }

    public int getOperation() {
      return operation;
    }
  }

  private class Dispatcher implements DispatchHandler {
    public void dispatch(final Object o) {
      final QueuedItem item = (QueuedItem)o;

      // Only the payload is written to the connection.
      connection.sendObject(item.getPayload());
    }
  }
}
