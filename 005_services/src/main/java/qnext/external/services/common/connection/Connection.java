package qnext.external.services.common.connection;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import qnext.external.services.lib.codec.serial.ObjectSerializer;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.BroadcastNode;

/*
 * A single channel on a BroadcastNode, optionally encrypting what it sends.
 */

public class Connection
{
	/**
	 * Every sendFile call on this connection reuses this one buffer, so a file goes out in chunks
	 * of at most 4096 bytes.
	 */
	private static int BUFFER_SIZE = 4096;
	private boolean encrypted;
	private BroadcastNode node;
	private int channel;
	private byte[] buffer = new byte[BUFFER_SIZE];

	private static final boolean DEBUG = false;

	/**
	 * Sole constructor, called by {@link ConnectionManager#getOrCreate}.
	 * @param encrypted
	 * @param node
	 * @param channel
	 */
	protected Connection(boolean encrypted, BroadcastNode node, int channel)
	{
		this.encrypted = encrypted;
		this.node = node;
		this.channel = channel;
	}

	public BroadcastNode getNode()
	{
		return node;
	}

	public int getChannel()
	{
		return channel;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public void setEncrypted(boolean encrypted)
	{
		this.encrypted = encrypted;
	}

	/**
	 * Send bytes.
	 *
	 * @param b the bytes to send
	 * @return true if successful, false otherwise
	 */
	public boolean sendBytes(byte[] b)
	{
		// When encrypted, the array is first serialized as one object and then encrypted, so
		// decodeObject on the other side deserializes it back to a byte array. Any exception gives
		// false instead of propagating.
		if (encrypted)
			try
			{
				b = encryptToBytes(ObjectSerializer.serialize((Object)b));
				return node.broadcast(b);
			}
			catch (Exception e)
			{
				return false;
			}

		return node.broadcast(b);
	}

	/**
	 * Same as above, with a priority.
	 * @param b
	 * @param priority
	 * @return true if successful, false otherwise
	 */
	public boolean sendBytesPrioritized(byte[] b, int priority)
	{
		if (encrypted)
			try
			{
				b = encryptToBytes(ObjectSerializer.serialize((Object)b));
				return node.broadcast(b, priority);
			}
			catch (Exception e)
			{
				return false;
			}

		return node.broadcast(b, priority);
	}


	/*
	 * @return true if successful, false otherwise
	 */
	public boolean sendBytesRange(byte[] b, int offset, int size)
	{

		if (encrypted)
			try
			{
				// Only the requested range is serialized. For example, offset 10 and size 5 copies
				// indices 10 to 14. Unencrypted, the whole array is passed to the node with the
				// same offset and size.
				b = encryptToBytes(ObjectSerializer.serialize((Object)Arrays.copyOfRange(b, offset, offset + size)));
				return node.broadcast(b);
			}
			catch (Exception e)
			{
				return false;
			}

		return node.broadcast(b, offset, size);
	}


	/**
	 * Send an entire file.
	 *
	 * @param f file to send
	 * @return true if the file was successfully sent, false otherwise
	 */
	public boolean sendFile(File f, int priority)
	{
		int read;
		boolean ok = true;
		FileInputStream inpStream = null;

		try
		{
			inpStream = new FileInputStream(f);

			// Read at most BUFFER_SIZE bytes from input stream

			do
			{
				// The loop stops at end of file, when read returns -1, or after the first failed
				// send. An empty file sends nothing and returns true.
				read = inpStream.read(buffer);
				if (read > 0)
				{
					// If anything previously failed, nothing else will be sent

					ok = ok && sendBytesRange(buffer, 0, read);
				}
			}
			while (read > 0 && ok);
		}
		catch (Exception e)
		{
			// Any exception returns false, but the finally block still closes the stream, and an
			// error on close is ignored.
			return false;
		}
		finally
		{
			if (inpStream != null)
				try
				{
					inpStream.close();
				}
				catch (Exception e)
				{
				}
		}

		return ok;
	}

	/**
	 * Send an object, encrypted if this connection is encrypted.
	 *
	 * @return true if the object was sent, false otherwise.
	 */
	public boolean sendObject(Object o)
	{
		boolean sent = false;

		// Encrypted objects are serialized and encrypted as bytes. Unencrypted objects go to the
		// node unchanged.
		if (encrypted)
		{
			byte[] temp = null;

			temp = ObjectSerializer.serialize(o);

			try
			{
				temp = encryptToBytes(temp);
				sent = node.broadcast(temp);
			}
			catch (Exception e)
			{
				sent = false;
			}
		}
		else
		{
			sent = node.broadcast(o);
		}

		return sent;
	}

	/**
	 * Send a String
	 */
	public boolean sendString(String s)
	{
		if (encrypted)
			try
			{
				byte[] b = null;

				b = encryptToBytes(ObjectSerializer.serialize(s));
				return node.broadcast(b);
			}
			catch (Exception e)
			{
				return false;
			}
		else
			return node.broadcast(s);
	}

	/*
	 * Decode the object received for this connection. If encryption is
	 * being used, the object received is decrypted and turned into one Object.
	 *
	 * @param o the object with which to work.
	 * @return the object after processing and decoding, null if o is null or decoding failed
	 */
	public Object decodeObject(Object o)
	{
		// If o is null, or if it is neither a byte array nor a String on an encrypted connection,
		// the result is null. Decryption or deserialization failures are logged and also give
		// null.
		byte[] decodedBytes = null;
		Object reply = null;

		if (o != null)
		{
			if (!encrypted)
			{
				// Just return given objects

				reply = o;
			}
			else
				try
				{
					// The object holds bytes

					if (o instanceof byte[])
						decodedBytes = decryptToBytes((byte[])o);

					// The object holds strings

					else if (o instanceof String)
						decodedBytes = decryptToBytes((String)o);

					if (decodedBytes != null)
						reply = ObjectSerializer.deserialize(decodedBytes);
				}
				catch (Exception e)
				{
					DebugLog.log("decryptToBytes failed",
						DebugLog.Level.ERROR, true);
				}
		}

		return reply;
	}

	/**
	 * Clear the buffer of this connection's node.
	 * @see BroadcastNode#clearBuffer()
	 */
	public void clearBuffer()
	{
		node.clearBuffer();
	}

	/**
	 * Flush the buffer of this connection's node.
	 *
	 * @return the status of the flush in the node.
	 * @see BroadcastNode#flushBuffer()
	 */
	public boolean flushBuffer()
	{
		return node.flushBuffer();
	}

	/**
	 * @see BroadcastNode#getBuffer()
	 */
	public boolean isBuffering()
	{
		return node.getBuffer();
	}

	/**
	 * @see BroadcastNode#setBuffer(boolean)
	 */
	public void setBuffer(boolean buffering)
	{
		node.setBuffer(buffering);
	}

	/**
	 *
	 * @see BroadcastNode#terminate()
	 */
	public void terminate()
	{
		node.terminate();
	}

	/**
	 * Will wait for a response on this connection from the node
	 * @return the object received from the node
	 * @see BroadcastNode#waitForResponse()
	 */
	public Object waitForResponse()
	{
		return node.waitForResponse();
	}


   // DECRYPTION FUNCTIONS
   protected byte[] decryptToBytes(byte[] decrypted) throws Exception
   {
		return node.decryptToBytes(decrypted);
   }


   protected byte[] decryptToBytes(String encrypted) throws Exception
   {
		return node.decryptToBytes(encrypted);
   }


   protected String decryptToString(byte[] decrypted) throws Exception
   {
		return node.decryptToString(decrypted);
   }


   protected String decryptToString(String encrypted) throws Exception
   {
		return node.decryptToString(encrypted);
   }


   // ENCRYPTION FUNCTIONS
   protected byte[] encryptToBytes(byte[] decrypted) throws Exception
   {
		return node.encryptToBytes(decrypted);
   }


   protected byte[] encryptToBytes(String encrypted) throws Exception
   {
		return node.encryptToBytes(encrypted);
   }


   protected String encryptToString(byte[] decrypted) throws Exception
   {
	   return node.encryptToString(decrypted);
	}


	protected String encryptToString(String encrypted) throws Exception
	{
		return node.encryptToString(encrypted);
	}
}
