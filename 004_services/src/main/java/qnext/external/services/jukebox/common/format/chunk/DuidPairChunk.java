package qnext.external.services.jukebox.common.format.chunk;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * Carries two duids written back to back, with no count or length prefix.
 */
public class DuidPairChunk extends Message {
	
	//region constants
	private final static Byte TYPE_ID = new Byte( (byte) 5);
	//endregion
	
	//region fields
	private Duid first, second;
	//endregion
	
	//region initialization
	static {
		// Registers an instance under type 5 when this class is initialized.
		MessageFactory.getInstance().register( TYPE_ID, new DuidPairChunk() );
	}
	//endregion
	
	//region message members
	@Override
	public Byte getType() {
		return TYPE_ID;
	}
	
	/**
	 * @return the first
	 */
	public Duid getFirst() {
		return this.first;
	}

	/**
	 * @param first the first to set
	 */
	public void setFirst( Duid first ) {
		this.first = first;
	}

	/**
	 * @return the second
	 */
	public Duid getSecond() {
		return this.second;
	}

	/**
	 * @param second the second to set
	 */
	public void setSecond( Duid second ) {
		this.second = second;
	}

	public void fromByteStream( DataReader reader ) throws IOException {
		this.first = Duid.readDuid( reader );
		this.second = Duid.readDuid( reader );
	}

	/**
	 * first and second must both be set before writing, and their order must match fromByteStream.
	 */
	public void toByteStream( DataOutputStream out )
			throws IOException {
		this.first.toByteStream( out );
		this.second.toByteStream( out );
	}
	//endregion
}
