package qnext.external.services.common.data.packet;

/**
 * A base class that can be extended by a hierarchy of packets.
 */
public class MarkerPacket extends Packet
{
    /**
     * Adds no fields; the wire form is the base packet's.
     */
    private static final Byte TYPE_ID = new Byte((byte) 5);

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }
}
