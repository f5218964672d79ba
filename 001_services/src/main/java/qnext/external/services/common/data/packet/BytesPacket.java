package qnext.external.services.common.data.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Just a simple packet to handle raw byte data
 */
public class BytesPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 1);
    private byte[] data;

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    /**
     * Sets the byte array
     * 
     * @param data The byte array
     */
    public void setData(byte[] data)
    {
        this.data = data;
    }

    /**
     * Gets the byte array
     * 
     * @return data the byte array
     */
    public byte[] getData()
    {
        return data;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // The length prefix is a four-byte int; data must be non-null.
        out.writeInt(data.length);
        out.write(this.data);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);

        int totalLen = in.readInt();
        // A negative length can only come from corrupt input, and it would break the chunk sizing
        // below.
        if (totalLen < 0)
        {
            throw new IOException("Invalid data length: " + totalLen);
        }

        // read in chunks so the buffer only grows with data actually received
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(totalLen, 8192));
        byte[] chunk = new byte[Math.min(totalLen, 8192)];
        int remaining = totalLen;
        while (remaining > 0)
        {
            int wanted = Math.min(remaining, chunk.length);
            // A shorter array for the last piece keeps read from going past this packet's bytes.
            // Example: 10000 bytes gives one 8192 chunk, then one of 1808.
            byte[] target = (wanted == chunk.length) ? chunk : new byte[wanted];
            int count = in.read(target);
            // A negative count means the stream ended before totalLen bytes arrived.
            if (count < 0)
            {
                throw new EOFException();
            }
            buffer.write(target, 0, count);
            remaining -= count;
        }
        this.data = buffer.toByteArray();

    }
}
