/*
 * Carries an opaque byte array after the common Packet header, writing its length as an int before
 * the bytes so the reader knows how many to take. Nothing here interprets the bytes.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * A general-purpose container for a serialized object held as raw bytes.
 */
public class BytesPacket extends Packet {

	private static final Byte typeCode = new Byte( (byte) 1 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ======================= Fields, Accessors ==========================================
	* ====================================================================================
	*/

	private byte[] payload;

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	/*
	* ====================================================================================
	* =========================== Serialization ==========================================
	* ====================================================================================
	*/


	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The payload must be set before writing. A five-byte payload adds 4 length bytes and 5
		// data bytes after the header.
		_out.writeInt( payload.length );
		_out.write( payload );

	}



	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		int length = _in.readInt();

		// Rejects a negative length or one beyond the bytes left, so a corrupt length cannot make
		// the next line allocate a huge array; a length of 10 with 6 bytes available throws.
		if ( length < 0 || length > _in.available() ) {

			throw new IOException( "Invalid payload length: " + length );

		}

		byte[] tmp = new byte[ length ];
		_in.read( tmp );
		this.payload = tmp;



	}

}
