/*
 * Pairs a kind byte with an ItemKey value after the header fields. The kind is written before the
 * value and read back in the same order, and the value reads itself through ItemKey.readFrom.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.interf.MessageKinds;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Tagged with a kind byte telling what kind of data this packet's value holds.
 *
 * @see qnext.external.services.common.data.interf.MessageKinds
 */
public class TaggedPacket extends HeaderPacket implements MessageKinds {

	private static final Byte typeCode = new Byte( (byte) 6 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ================================ Fields ============================================
	* ====================================================================================
	*/

	// what kind of data may this packet hold?
	private byte kind;

	// The value.
	private ItemKey value;

	/**
	 * Used for the PacketFactory prototype; kind stays 0 and value stays null until fromByteStream
	 * fills them.
	 */
	public TaggedPacket() {

	}

	public TaggedPacket( byte kind, ItemKey value ) {

		this.kind = kind;

		try {

			// A clone is stored, so later changes to the caller's key object do not reach this
			// packet. If cloning fails, the trace is printed and value stays null, and
			// toByteStream would then throw on the null value.
			this.value = (ItemKey) value.clone();

		} catch ( CloneNotSupportedException e ) {

			e.printStackTrace();

		}


	}

	/*
	* ====================================================================================
	* ==================================== Accessors =====================================
	* ====================================================================================
	*/

	public byte getKind() {
		return kind;
	}

	public ItemKey getValue() {
		return value;
	}

	/*
	* ====================================================================================
	* ================================ Marshallable ======================================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The kind is written as given; nothing here checks it against MessageKinds.
		_out.writeByte( kind );
		value.toByteStream( _out );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		this.kind = _in.readByte();

		value = ItemKey.readFrom( _in );

	}


}
