/*
 * Base of the packet types: every packet carries a sequence number and a timestamp, written as two
 * longs by writeTo and read back in that order by readFrom. The static helpers frame each packet
 * as a type byte followed by its writeTo output; deserializeList reverses this by cloning a
 * prototype from PacketRegistry per type byte and letting it read its own data. Packets are
 * Cloneable so the registry can hand out copies, and destroy records that a packet is finished.
 */
package qnext.external.services.common.data.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.cache.NodeCache;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.io.binary.ByteInputStream;
import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.binary.Streamable;

public class Packet implements Streamable, Cloneable, Serializable, Destroyable
{
    private static final Byte TYPE_ID = new Byte((byte) 0);
    private long timestamp = 0;
    /**
     * Starts at Long.MIN_VALUE until setSequenceNumber or readFrom assigns it.
     */
    private long sequenceNumber = Long.MIN_VALUE;
    private int destroyState = 0;

    private static final Codec NULL_CODEC = null;

    /**
     * toBytes and serializeList write this byte in front of each packet, and deserializeList
     * passes the byte it reads to the registry.
     */
    public Byte getTypeId()
    {
        return TYPE_ID;
    }

    public void setSequenceNumber(final long sn)
    {
        sequenceNumber = sn;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setTimestamp(long timeStamp)
    {
        this.timestamp = timeStamp;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies fields by reference, so arrays and objects held by a subclass are
        // shared between the copy and the original.
        return (Packet) super.clone();
    }

    /**
     * Sets the state from 0 to 1 on the first call, checking again under the lock; Packet holds no
     * resources, so later calls have nothing left to do.
     */
    public void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1)
        {
            return;
        }
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        // Sequence number first, then timestamp; readFrom must read them in this same order.
        out.writeLong(this.sequenceNumber);
        out.writeLong(this.timestamp);
    }

    public void readFrom(DataReader in) throws IOException
    {
        this.sequenceNumber = in.readLong();
        this.timestamp = in.readLong();
    }

    /**
     * Pack the entire packet to a byte array.
     * 
     * @return the packed packet, or null on failure.
     */
    public byte[] toBytes()
    {
        final Packet packet = this;
        final byte typeId = packet.getTypeId().byteValue();
        ByteArrayOutputStream byteOut = null;
        DataOutputStream out = null;
        try
        {
            byteOut = new ByteArrayOutputStream();
            out = new DataOutputStream(byteOut);
            // The type byte comes first so a reader can choose the packet class before reading the
            // rest.
            out.writeByte(typeId);
            packet.writeTo(out);
            return byteOut.toByteArray();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
            if (null != byteOut)
            {
                try
                {
                    byteOut.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
        }
        // Any IOException is printed and turns into a null result, so callers must handle null.
        return null;
    }

    /**
     * Creates a single packet byte array from a list of packets.
     * 
     * @param packets the list of packets.
     * @return the serialized list.
     */
    public static byte[] serializeList(final List packets)
    {
        ByteArrayOutputStream packetStream = null;
        DataOutputStream packetOut = null;
        try
        {
            packetStream = new ByteArrayOutputStream();
            packetOut = new DataOutputStream(packetStream);

            // Packets are written back to back with no length prefix, so each packet's readFrom
            // must consume exactly what its writeTo produced; every element must be a Packet or
            // the cast throws ClassCastException.
            for (final Iterator iter = packets.iterator(); iter.hasNext();)
            {
                final Packet packet = (Packet) iter.next();
                packetOut.writeByte(packet.getTypeId().byteValue());
                packet.writeTo(packetOut);
            }
            // An empty list gives an empty array.
            return packetStream.toByteArray();

        }
        catch (final IOException ioEx)
        {
            ioEx.printStackTrace();
        }
        finally
        {
            if (null != packetOut)
            {
                try
                {
                    packetOut.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
            if (null != packetStream)
            {
                try
                {
                    packetStream.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
        }
        return null;
    }

    /**
     * Creates a list of packets from a single packet byte array.
     * 
     * @param byteArray the byte array.
     * @param nodeFactory the nodeFactory.
     * @return the deserialized list.
     */
    public static List deserializeList(final byte[] byteArray, final NodeCache nodeFactory)
    {
        final List packets = new LinkedList();
        ByteInputStream packetIn = null;
        DataReader packetBytes = null;
        try
        {
            packetIn = new ByteInputStream(byteArray);
            packetBytes = new DataReader(packetIn);
            // Reading continues until the stream reports no bytes left, one type byte and one
            // packet per pass.
            while (packetBytes.available() > 0)
            {
                final byte packetTypeId = packetBytes.readByte();
                final Packet packet = PacketRegistry.getInstance().create(packetTypeId);
                // Node lists need the cache while reading, so it is attached here, between
                // creation and readFrom.
                if (packet instanceof NodeListPacket)
                {
                    ((NodeListPacket) packet).setNodeFactory(nodeFactory);
                }
                packet.readFrom(packetBytes);
                packets.add(packet);
            }
        }
        catch (final IOException ioEx)
        {
            // A failed read is printed and the packets read before it are still returned, so a
            // truncated array yields a shorter list rather than an error.
            ioEx.printStackTrace();
        }
        finally
        {
            if (null != packetBytes)
            {
                try
                {
                    packetBytes.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
            if (null != packetIn)
            {
                try
                {
                    packetIn.close();
                }
                catch (final IOException loggable)
                {
                    ErrorLog.log(loggable);
                }
            }
        }

        return packets;
    }
}
