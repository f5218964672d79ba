package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Holds an exception in order to relay it back to the sending client.
 */

public class ErrorPacket extends Packet {

	/**
	 * Type code that PacketFactory uses to create this class when reading.
	 */
	private static final Byte typeCode = new Byte( (byte) 3 );

	public Byte getTypeCode(){
		return typeCode;
	}

	/*
	* ====================================================================================
	* ======================= Members and Accessors ======================================
	* ====================================================================================
	*/

	protected Exception exception;

	public ErrorPacket() {}

	public ErrorPacket( Exception exception ) {

		this.exception = exception;

	}

	public Exception getException() {
		return exception;
	}

	public void setException( Exception exception ) {
		this.exception = exception;
	}

	/*
	* ====================================================================================
	* ======================= Payload Marshalling Methods ================================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// Only the message text goes over the wire. The exception class and stack trace are lost,
		// and a null message is sent as the exception's description instead.
		_out.writeUTF( exception.getMessage() != null ? exception.getMessage() : exception.toString() );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		String message = _in.readUTF();
		// The receiver always gets a plain Exception, whatever type was sent.
		exception = new Exception( message );

	}




}
