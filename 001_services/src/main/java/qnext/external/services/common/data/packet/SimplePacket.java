/*
 * A headered packet with type id 10 and version 1 that adds no fields beyond the header.
 */
package qnext.external.services.common.data.packet;

public class SimplePacket extends HeaderedPacket
{
    private static final Byte TYPE_ID = new Byte((byte) 10);

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    @Override
    public int getVersion()
    {
        return 1;
    }
}
