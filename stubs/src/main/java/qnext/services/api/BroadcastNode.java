package qnext.services.api;

/**
 * Stand-in for the host client: one end of a thread of the peer link. What one side broadcasts
 * reaches the other side's parseData. The link is in-process, so "encryption" leaves the bytes as
 * they are.
 */
public interface BroadcastNode
{
  boolean broadcast(Object data);

  boolean broadcast(byte[] data);

  boolean broadcast(byte[] data, int length);

  boolean broadcast(byte[] data, int offset, int length);

  byte[] encryptToBytes(byte[] data);

  byte[] encryptToBytes(String data);

  byte[] decryptToBytes(byte[] data);

  byte[] decryptToBytes(String data);

  String encryptToString(byte[] data);

  String encryptToString(String data);

  String decryptToString(byte[] data);

  String decryptToString(String data);

  /** While buffering, broadcasts are held until flushBuffer. */
  void setBuffer(boolean buffering);

  boolean getBuffer();

  boolean flushBuffer();

  void clearBuffer();

  /** Waits until what was sent has been handled by the other side. */
  boolean waitForResponse();

  void terminate();
}
