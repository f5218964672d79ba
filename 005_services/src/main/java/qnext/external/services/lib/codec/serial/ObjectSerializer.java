package qnext.external.services.lib.codec.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns serializable objects into bytes (Java serialization) and back.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    /** The bytes of the object, or null when it cannot be serialized. */
    public static byte[] serialize(Object object) {
        // NotSerializableException is an IOException, so an object that cannot be serialized gives
        // null.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's own buffer, which must happen before
            // toByteArray.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The object of the bytes, or null when they do not hold one. */
    public static Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
