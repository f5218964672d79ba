/*
 * Packet with type code 5 and no extra fields; NodePacket and WrapperPacket extend it.
 */
package qnext.external.services.common.data.packet;

public class MarkerPacket extends Packet {

	private static final Byte typeCode = new Byte( (byte) 5 );

	public Byte getTypeCode(){
		return typeCode;
	}

}
