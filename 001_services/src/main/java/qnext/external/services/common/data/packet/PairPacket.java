package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.NodeData;
import qnext.external.services.common.data.interf.PairInfo;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

/**
 * A packet holding a kind byte and a payload value.
 */

public class PairPacket extends ExtendedPacket implements PairInfo
{
    private static final Byte TYPE_ID = new Byte((byte) 6);

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }
    private byte kind;
    private NodeData payload;

    public PairPacket()
    {
    }
    /**
     * Creates a new instance holding a copy of the payload.
     * 
     * @param kind - the format of payload
     * @param payload - the value in the payload
     */

    public PairPacket(byte kind, NodeData payload)
    {

        // The stored payload is a clone, so later changes to the caller's object do not reach the
        // packet.
        this.kind = kind;

        try
        {
            this.payload = (NodeData) payload.clone();
        }
        catch (CloneNotSupportedException cns)
        {
            // If cloning fails, the payload stays null and writeTo will fail later.
            cns.printStackTrace();
        }
    }

    /**
     *
     * @return the format of payload
     */
    public byte getKind()
    {

        return kind;
    }

    /**
     * 
     * @return the value in the payload
     */
    public NodeData getPayload()
    {

        return payload;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The kind byte precedes the payload, matching the order in readFrom.
        out.writeByte(this.kind);
        payload.writeTo(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        this.kind = in.readByte();
        this.payload = NodeData.read(in);
    }

}
