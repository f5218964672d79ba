package qnext.external.services.jukebox.common.format.chunk;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * This class represents an empty chunk. It does not encode any specific data.
 */
public class EmptyChunk extends Message {
	
	//region constants
	private final static Byte TYPE_ID = new Byte( (byte) 7);
	//endregion
	
	//region initialization
	static {
		// Registers under type 7 at class initialization; the type id alone is the whole message.
		MessageFactory.getInstance().register( TYPE_ID, new EmptyChunk() );
	}
	//endregion
	
	//region message members
	@Override
	public Byte getType() {
		return TYPE_ID;
	}
	
	/**
	 * The body is zero bytes long, so nothing may be read here.
	 */
	public void fromByteStream( DataReader in ) throws IOException {
	}

	public void toByteStream( DataOutputStream out ) throws IOException {
	}
	//endregion
}
