package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.descriptor.Descriptor;
import qnext.external.services.common.descriptor.DescriptorRegistry;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * Just a simple packet that can store a descriptor.
 */
public class DescriptorPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 18);
    private Descriptor descriptor;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    /**
     * Sets the descriptor
     * 
     * @param descriptor the descriptor.
     */
    public void setDescriptor(Descriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    /**
     * Gets the descriptor.
     * 
     * @return the descriptor.
     */
    public Descriptor getDescriptor()
    {
        return this.descriptor;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The descriptor's type id byte goes before its body so the reader can pick the class from
        // DescriptorRegistry.
        out.writeByte(this.descriptor.getTypeId().byteValue());
        this.descriptor.writeTo(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        byte dataTypeId = in.readByte();
        // An id not registered in DescriptorRegistry makes readFrom fail here.
        this.descriptor = DescriptorRegistry.getInstance().create(dataTypeId);
        this.descriptor.readFrom(in);
    }
}
