package qnext.external.services.lib.encoding.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns serializable objects into bytes and back, by Java serialization.
 */
public final class Serializer
{
	private Serializer()
	{
	}

	public static byte[] serialize(Object object)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the buffered object data; without it toByteArray could miss the
			// tail.
			out.close();
		} catch (IOException e) {
			// Errors such as NotSerializableException come out unchecked, so callers need not
			// declare IOException.
			throw new java.io.UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		// The stream header is read here, so bytes that are not serialized data fail before the
		// try.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
