/*
 * Wraps one BroadcastNode with a channel id and an encryption flag, and sends everything through
 * that node. With the flag off, payloads go to the node unchanged. With it on, they are serialized
 * with Serializer, encrypted by the node and sent as bytes, and decodeIfEncrypted reverses these
 * steps for received objects. Exceptions in the encrypted path make a send return false instead of
 * throwing. Buffering, flushing, waiting for a response and termination are passed straight to the
 * node.
 */
package qnext.external.services.common.network;

import java.io.File;
import java.io.FileInputStream;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.encoding.serial.Serializer;
import qnext.services.api.BroadcastNode;

public class NodeChannel {

	private static int BUFFER_SIZE = 4096;

	private boolean encrypted;

	private BroadcastNode node;

	private int channelId;

	/**
	 * Every sendFile call on this instance uses this array to read into, and its length sets the
	 * chunk size.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];

	/*-------------------------------------------------------------------*/

	private static final boolean DEBUG = false;

	/**
	 * Channels are built inside this package, as ConnectionRegistry.getOrCreate does, or by
	 * subclasses.
	 */
	protected NodeChannel(boolean isEncrypted, BroadcastNode node, int channelId) {

		this.encrypted = isEncrypted;

		this.node = node;

		this.channelId = channelId;
	}

	public BroadcastNode getNode() {
		return node;
	}

	public int getChannelId() {
		return channelId;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean sendBytes(final byte[] payload) {
		boolean result = false;

		if (encrypted) {
			try {
				// A byte array is also run through Serializer before it is encrypted, so the
				// receiver has to deserialize after decrypting, which decodeIfEncrypted does.
				result = node.broadcast(encryptBytes(Serializer.serialize(payload)));
			} catch (Exception e) {
				result = false;
			}
		} else
			result = node.broadcast(payload);

		return result;
	}

	public boolean sendBytesWithFlags(byte[] payload, int flag) {
		boolean result = false;

		if (encrypted) {
			try {
				result = node.broadcast(encryptBytes(Serializer.serialize(payload)), flag);
			} catch (Exception e) {
				result = false;
			}
		} else
			result = node.broadcast(payload, flag);

		return result;
	}

	public boolean sendBytesRange(final byte[] payload, int offset, int length) {
		boolean result = false;

		if (encrypted) {
			try {
				// When encrypted, the range of the payload is serialized and encrypted, and the
				// encrypted bytes are sent whole.
				result = node.broadcast(encryptBytes(Serializer.serialize(java.util.Arrays.copyOfRange(payload, offset, offset + length))));
			} catch (Exception e) {
				result = false;
			}
		} else
			result = node.broadcast(payload, offset, length);

		return result;
	}

	/**
	 * Sends the file in 4096-byte chunks and stops at the first failed chunk; the stream is
	 * closed before returning.
	 */
	public boolean sendFile(File file, int flag) {
		boolean result = false;

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);

			int read;
			result = true;
			do {
				// Example: a 10000-byte file is read as 4096, 4096 and 1808 bytes, then -1 ends
				// the loop. An empty file sends nothing and returns true.
				read = fileInputStream.read(buffer);
				if (read > 0)
					result &= sendBytesRange(buffer, 0, read);
			} while ((read > 0) && result);
		} catch (Exception e) {
			result = false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	public boolean sendObject(Object object) {
		boolean result = false;

		if (encrypted) {
			// Serialization happens outside the try, so a failure there reaches the caller instead
			// of returning false.
			byte[] plainBytes = Serializer.serialize(object);
			try {
				byte[] encodedBytes = encryptBytes(plainBytes);
				result = node.broadcast(encodedBytes);
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = node.broadcast(object);
		}

		return result;
	}

	public boolean sendString(String payload) {
		boolean result = false;

		if (encrypted) {
			try {
				byte[] encoded = encryptBytes(Serializer.serialize(payload));
				result = node.broadcast(encoded);
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = node.broadcast(payload);
		}

		return result;
	}

	/**
	 * Returns null for null input, for encrypted input that is neither byte[] nor String, and when
	 * decryption or deserialization fails. On an unencrypted channel the input comes back as it
	 * is.
	 */
	public Object decodeIfEncrypted(Object object) {
		Object result = null;
		if (null != object) {
			if (false == encrypted) {
				result = object;
			} else {

				byte[] decodedBytes = null;
				try {
					if (object instanceof byte[]) {

						decodedBytes = decryptBytes((byte[]) object);

					} else if (object instanceof String) {

						decodedBytes = decryptStringToBytes((String) object);
					}

					if (null != decodedBytes) {
						result = Serializer.deserialize(decodedBytes);
					}
				} catch (Exception e) {
					Debug.printMessage("decryptToBytes failed",
							Debug.ErrorLevel.WARNING, true);
				}
			}
		}
		return result;
	}

	public void clearBuffer() {
		node.clearBuffer();
	}

	public boolean flushBuffer() {
		return node.flushBuffer();
	}

	public boolean isBuffering() {
		return node.getBuffer();
	}

	public void setBuffering(boolean isBuffering) {
		node.setBuffer(isBuffering);
	}

	public void closeNode() {
		node.terminate();
	}

	public Object awaitResponse() {
		return node.waitForResponse();
	}

	/*-------------------------------------------------------------------*/

	protected byte[] decryptBytes(byte[] object) throws Exception {
		return node.decryptToBytes(object);
	}

	protected byte[] decryptStringToBytes(String object) throws Exception {
		return node.decryptToBytes(object);
	}

	protected String decryptBytesToString(byte[] buff) throws Exception {
		return node.decryptToString(buff);
	}

	protected String decryptStringToString(String object) throws Exception {
		return node.decryptToString(object);
	}

	protected byte[] encryptBytes(byte[] buff) throws Exception {
		return node.encryptToBytes(buff);
	}

	protected byte[] encryptStringToBytes(String object) throws Exception {
		return node.encryptToBytes(object);
	}

	protected String encryptBytesToString(byte[] buff) throws Exception {
		return node.encryptToString(buff);
	}

	protected String encryptStringToString(String object) throws Exception {
		return node.encryptToString(object);
	}
}
