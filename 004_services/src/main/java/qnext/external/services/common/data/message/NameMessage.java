package qnext.external.services.common.data.message;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.stream.DataReader;

/**
 * Message that carries one name string. When the class loads it registers a blank prototype with
 * the shared MessageFactory under type id 2, and it streams as a single UTF string.
 */
public class NameMessage extends Message {

	private static final Byte TYPE_ID = new Byte((byte) 2);

	static {
		MessageFactory.getInstance().register(NameMessage.TYPE_ID, new NameMessage());
	}

	private String name;

	public Byte getType() {
		return NameMessage.TYPE_ID;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void toByteStream(DataOutputStream oStream) throws IOException {

		// writeUTF throws NullPointerException for a null name, and UTFDataFormatException when
		// the encoded name exceeds 65535 bytes.
		oStream.writeUTF(this.name);
	}

	public void fromByteStream(DataReader iStream) throws IOException {

		this.name = iStream.readUTF();
	}
}
