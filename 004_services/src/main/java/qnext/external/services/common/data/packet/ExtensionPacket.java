/*
 * Carries one Extension after the common Packet header, prefixed by the extension's type code.
 * Reading uses that code to create the right Extension through ExtensionFactory, and that object
 * then reads the rest of its own bytes. Writing and reading must keep the same order: header, type
 * byte, extension body.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.extension.Extension;
import qnext.external.services.common.extension.ExtensionFactory;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Carries an Extension, written after its type code.
 */
public class ExtensionPacket extends Packet {

	private static final Byte typeCode = new Byte( (byte) 18 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ============================== Fields ==============================================
	* ====================================================================================
	*/

	private Extension extension;

	/*
	* ====================================================================================
	* ======================= Accessors ==================================================
	* ====================================================================================
	*/

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public Extension getExtension() {
		return extension;
	}

	/*
	* ====================================================================================
	* ======================== Marshallable ========================================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The extension must be set before writing; only the low byte of its type code goes on the
		// wire.
		_out.writeByte( extension.getTypeCode().byteValue() );
		extension.toByteStream( _out );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		byte typeCode = _in.readByte();
		// The field is replaced before the new extension reads itself, so if that read throws, the
		// packet holds a partly read extension.
		extension = ExtensionFactory.getInstance().create( typeCode );
		extension.fromByteStream( _in );

	}

}
