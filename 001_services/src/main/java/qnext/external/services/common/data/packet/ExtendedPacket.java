/*
 * A packet type that adds only its own type id, 4, to Packet.
 */
package qnext.external.services.common.data.packet;

public class ExtendedPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 4);

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }
}
