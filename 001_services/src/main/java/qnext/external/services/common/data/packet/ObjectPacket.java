/*
 * Carries one node data value after the parent packet's fields, writing it with the value's own
 * writeTo and reading it back through NodeData.read.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.NodeData;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

public class ObjectPacket extends MarkerPacket
{
    private static final Byte TYPE_ID = new Byte((byte) 11);
    protected NodeData value;

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }
    
    public ObjectPacket()
    {
    }

    public ObjectPacket(NodeData value)
    {
        super();
        this.value = value;
    }

    public NodeData getValue()
    {
        return value;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The no-argument constructor leaves value null and there is no setter, so such a packet
        // can be written only after fromByteStream has filled it.
        value.writeTo(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        value = NodeData.read(in);
    }
}
