/*
 * Wraps exactly one Message of any type after the StatefulPacket fields. The child's type byte is
 * written first, so reading can ask MessageFactory for an empty message of that type and let it
 * fill itself from the stream. Both sides must keep the order of type byte, then child bytes.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * A StatefulPacket that contains a child Message. The child Message may be of any type.
 */
public class ContainerPacket extends StatefulPacket {

	private static final Byte typeCode = new Byte( (byte) 17 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ======================== Members and Accessors =====================================
	* ====================================================================================
	*/

	// The child, i.e. the contained message.
	private Message child;

	/**
	 * Always 1, since the packet holds a single child.
	 */
	public int getCount(){

		return 1;

	}

	public Message getChild() {

		return child;

	}

	public void setChild( Message child ) {

		this.child = child;

	}

	/*
	* ====================================================================================
	* ======================= Payload Marshalling Methods ================================
	* ====================================================================================
	*/


	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The child must be set before writing; this byte is what fromByteStream hands to
		// MessageFactory.
		_out.writeByte( child.getType().byteValue() );
		child.toByteStream( _out );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		byte type = _in.readByte();
		Message child = MessageFactory.getInstance().createMessage( type );
		child.fromByteStream( _in );
		// Assigned only after the child has read itself, so a failed read leaves the previous
		// child in place.
		this.child = child;

	}



}
