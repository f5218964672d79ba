/*
 * Sends a single ItemKey after the MarkerPacket header fields; the key writes its own bytes, and
 * ItemKey.readFrom reads them back.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.ItemKey;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Wraps another item via an ItemKey.
 */
public class WrapperPacket extends MarkerPacket {

	private static final Byte typeCode = new Byte( (byte) 11 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ======================== Constructors, Accessors ===================================
	* ====================================================================================
	*/

	// the underlying key.
	protected ItemKey wrapped;

	public WrapperPacket() {}

	public WrapperPacket( ItemKey wrapped ) {
		// Stores the given key itself, not a copy, so later changes to that object show up when
		// the packet is written.
		this.wrapped = wrapped;
	}

	public ItemKey getWrapped() {
		return wrapped;
	}

	/*
	* ====================================================================================
	* ======================== Payload Marshalling Methods ===============================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The wrapped key must be set before writing; the no-argument constructor leaves it null
		// until fromByteStream.
		wrapped.toByteStream( _out );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		this.wrapped = ItemKey.readFrom( _in );

	}

}
