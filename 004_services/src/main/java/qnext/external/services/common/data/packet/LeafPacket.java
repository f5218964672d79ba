/*
 * A StatefulPacket under type code 10 that counts as one item and adds no fields.
 */
package qnext.external.services.common.data.packet;

public class LeafPacket extends StatefulPacket {

	private static final Byte typeCode = new Byte( (byte) 10 );

    public Byte getTypeCode(){
        return typeCode;
    }

	public int getCount(){

		return 1;

	}

}
