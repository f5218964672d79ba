package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.extension.Extension;
import qnext.external.services.common.extension.ExtensionFactory;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * Just a simple packet that can store a descriptor.
 */
public class DescriptorPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 18);
    private Extension descriptor;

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
    public void setDescriptor(Extension descriptor)
    {
        this.descriptor = descriptor;
    }

    /**
     * Gets the descriptor.
     * 
     * @return the descriptor.
     */
    public Extension getDescriptor()
    {
        return this.descriptor;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The descriptor's type id byte goes before its body so the reader can pick the class from
        // ExtensionFactory.
        out.writeByte(this.descriptor.getTypeCode().byteValue());
        this.descriptor.toByteStream(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        byte dataTypeId = in.readByte();
        // An id not registered in ExtensionFactory makes fromByteStream fail here.
        this.descriptor = ExtensionFactory.getInstance().create(dataTypeId);
        this.descriptor.fromByteStream(in);
    }
}
