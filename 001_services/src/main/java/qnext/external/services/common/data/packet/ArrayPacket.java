/*
 * Carries an array of node keys as a 16-bit count followed by each key's own encoding, after
 * whatever the parent packet writes. toByteStream and fromByteStream use the same order, so the
 * reader rebuilds an array of the written length from the stream. The keys array is held by
 * reference, not copied.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

public class ArrayPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 16);
    private NodeKey[] keys;

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    public ArrayPacket()
    {
    }
    public ArrayPacket(NodeKey[] keys)
    {
        super();
        this.keys = keys;
    }

    /**
     * @return Returns the node keys.
     */
    public NodeKey[] getKeys()
    {
        return this.keys;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);

        // writeShort keeps only the low 16 bits of the length, so 70000 keys would be announced as
        // 4464 while all 70000 are still written; the keys array must be non-null here.
        out.writeShort(this.keys.length);
        for (int i = 0; i < this.keys.length; i++)
        {
            this.keys[i].writeTo(out);
        }
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);

        int numValues = in.readShort();
        if (numValues < 0)
        {
            throw new IOException("Invalid value count: " + numValues);
        }
        this.keys = new NodeKey[numValues];
        for (int i = 0; i < keys.length; i++)
        {
            this.keys[i] = NodeKey.read(in);
        }
    }
}
