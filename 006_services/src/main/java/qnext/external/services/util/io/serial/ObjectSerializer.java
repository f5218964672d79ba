package qnext.external.services.util.io.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects to and from byte arrays.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static byte[] toBytes(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the stream's buffered block data. Bytes taken before this may hold an
        // incomplete stream.
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            // Rebuilds the whole object graph; each class in it must be loadable or
            // ClassNotFoundException is thrown.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
