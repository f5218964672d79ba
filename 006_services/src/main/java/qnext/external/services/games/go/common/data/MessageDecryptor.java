/*
 * Turns a received payload back into an object. Byte arrays and strings are decrypted into bytes
 * through the BroadcastNode, and ObjectSerializer then deserializes those bytes.
 */
package qnext.external.services.games.go.common.data;

import qnext.external.services.games.go.Log;
import qnext.external.services.util.io.serial.ObjectSerializer;
import qnext.services.api.BroadcastNode;

public class MessageDecryptor {

    private BroadcastNode node;

    public MessageDecryptor(BroadcastNode node) {
        this.node = node;
    }

    /**
     * Returns null for null input, for any other payload type, or when decryption or
     * deserialization throws; the exception is logged, not rethrown.
     */
    public Object decode(Object message) {
        Object result = null;

        if (message != null) {
            byte[] bytes = null;
            try {
                if (message instanceof byte[]) {
                    bytes = decryptBytes((byte[]) message);
                } else if (message instanceof String) {
                    bytes = decryptText((String) message);
                }

                if (bytes != null) {
                    result = ObjectSerializer.deserialize(bytes);
                }

            } catch (Exception e) {
                Log.logThrowable(Log.CLIENT_COMM, e);
            }
        }

        return result;
    }

    private byte[] decryptBytes(byte[] bytes) throws Exception {
        return node.decryptToBytes(bytes);
    }

    private byte[] decryptText(String text) throws Exception {
        return node.decryptToBytes(text);
    }
}
