/*
 * Message that carries one label string. When the class loads it registers a blank prototype with
 * the shared MessageFactory under type id 1, and it streams as a single UTF string.
 */
package qnext.external.services.common.data.message;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.stream.DataReader;

public class LabelMessage extends Message {

    private static final Byte TYPE_ID = new Byte((byte) 1);

    static {
        MessageFactory.getInstance().register(LabelMessage.TYPE_ID, new LabelMessage());
    }

    private String label;

    public Byte getType() {
        return LabelMessage.TYPE_ID;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void toByteStream(DataOutputStream oStream) throws IOException {

        // writeUTF throws NullPointerException for a null label, so set the label before
        // streaming.
        oStream.writeUTF(this.label);
    }

    public void fromByteStream(DataReader iStream) throws IOException {

        this.label = iStream.readUTF();
    }
}
