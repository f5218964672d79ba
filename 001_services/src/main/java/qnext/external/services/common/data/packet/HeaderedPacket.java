/*
 * Adds a node identity header to an extended packet: toByteStream writes the parent's fields and
 * then the header, and fromByteStream reads them back in that order. Concrete subclasses supply a
 * version number and may append their own fields after the header.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * An extended packet class that carries a node identity header.
 */
public abstract class HeaderedPacket extends ExtendedPacket
{
    private static final Byte TYPE_ID = new Byte((byte) 9);
    private NodeIdentity header;

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    public NodeIdentity getHeader()
    {
        return header;
    }

    public void setHeader(NodeIdentity header)
    {
        this.header = header;
    }

    public abstract int getVersion();

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The header is dereferenced here, so it must be set before writing.
        header.writeTo(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        header = NodeIdentity.readNodeIdentity(in);
    }
}
