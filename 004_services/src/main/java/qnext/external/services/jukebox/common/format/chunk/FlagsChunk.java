package qnext.external.services.jukebox.common.format.chunk;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * Packs boolean flags into one int written as four bytes. Bits other than FLAG_A and FLAG_B are
 * kept as read and written back unchanged.
 */
public class FlagsChunk extends Message {
	
	//region constants
	private final static Byte TYPE_ID = new Byte( (byte) 6);
	private final static int FLAG_A = ( 1 << 0 );
	private final static int FLAG_B = ( 1 << 1 );
	//endregion
	
	//region fields
	private int flags;
	//endregion
	
	//region initialization
	static {
		MessageFactory.getInstance().register( TYPE_ID, new FlagsChunk() );
	}
	//endregion
	
	//region message members
	@Override
	public Byte getType() {
		return TYPE_ID;
	}
	
	/**
	 * @return the flagA
	 */
	public boolean isFlagA() {
		return ( this.flags & FLAG_A ) != 0;
	}

	/**
	 * @param flagA the flagA to set
	 */
	public void setFlagA( boolean flagA ) {
		// Sets or clears only this bit, so every other bit survives.
		if( flagA ) this.flags |= FLAG_A;
		else this.flags &= ~FLAG_A;
	}

	/**
	 * @return the flagB
	 */
	public boolean isFlagB() {
		return ( this.flags & FLAG_B ) != 0;
	}

	/**
	 * @param flagB the flagB to set
	 */
	public void setFlagB( boolean flagB ) {
		if( flagB ) this.flags |= FLAG_B;
		else this.flags &= ~FLAG_B;
	}

	/**
	 * The whole int is kept as read, with no check for unknown bits.
	 */
	public void fromByteStream( DataReader reader ) throws IOException {
		this.flags = reader.readInt();
	}

	public void toByteStream( DataOutputStream out ) throws IOException {
		out.writeInt( this.flags );
	}
	//endregion
}
