package qnext.external.services.common.data.packet;

/**
 * A placeholder in the packet hierarchy for general header information.
 */
public class HeaderPacket extends Packet {

	/**
	 * Adds no fields, so it writes exactly the same bytes as Packet, only under its own type code.
	 */
	private static final Byte typeCode = new Byte( (byte) 4 );

    public Byte getTypeCode(){
        return typeCode;
    }

}
