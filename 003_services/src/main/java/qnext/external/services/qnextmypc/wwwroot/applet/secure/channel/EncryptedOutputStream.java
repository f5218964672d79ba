/*
 * Splits written bytes into packets of at most MAX_PACKET_DATA bytes, passes each packet through a
 * BlockTransform and writes the result behind a two-byte big-endian length, which is the framing
 * EncryptedInputStream reads.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import java.io.IOException;
import java.io.OutputStream;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.BlockTransform;

public class EncryptedOutputStream extends OutputStream
{
	/* The length header has 16 bits, so one packet carries at most this much data. */
	private static final int MAX_PACKET_DATA = 32 * 1024;

	private OutputStream out;
	private BlockTransform cipher;

	public EncryptedOutputStream( OutputStream out, BlockTransform cipher ) throws IllegalArgumentException
	{
		if( null == out || null == cipher )
			throw new IllegalArgumentException();

		this.out = out;
		this.cipher = cipher;
	}

	public void write(int b) throws IOException
	{
		byte[] data = new byte[1];
		data[ 0 ] = (byte)b;
		this.write( data, 0, data.length );
	}

	public void write(byte buf[], int off, int length) throws IOException
	{
		// Full-size chunks are sent by recursion and the remainder goes as one final packet: 70000
		// bytes become 32768, 32768 and 4464. A zero-length write still sends one packet built
		// from an empty array.
		while( length > MAX_PACKET_DATA )
		{
			this.write( buf, off, MAX_PACKET_DATA );
			off += MAX_PACKET_DATA;
			length -= MAX_PACKET_DATA;
		}
		byte[] data = new byte[length];
		System.arraycopy( buf, off, data, 0, length );
		Packet packet = new Packet( data );
		this.writePacket( packet );
	}

	public void write(byte b[]) throws IOException
	{
		this.write( b, 0, b.length );
	}

    private void writePacket( Packet packet ) throws IOException
    {
		byte[] rawData = packet.getData();
		byte[] msg = null;

		try
		{
			msg = this.cipher.transform( rawData );
		}
		catch( SecureChannelException sce )
		{
			throw new IOException( sce.getMessage() );
		}

		int packetLength = msg.length;
		// The high byte is written first; for example, 300 goes out as 1 then 44.
		out.write((packetLength>>8)&255);
		out.write(packetLength&255);
		out.write(msg);
    }
}
