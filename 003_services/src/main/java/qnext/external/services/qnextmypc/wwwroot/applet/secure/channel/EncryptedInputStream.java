/*
 * Reads length-prefixed packets from the underlying stream, runs each packet body through a
 * BlockTransform and serves the result through the InputStream API. read(byte[],int,int) pulls a
 * new packet from readPacket only when the current one is used up, so one call never returns bytes
 * from two packets. With timing enabled, readPacket also updates the rate figures that the getters
 * report.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.BlockTransform;

public class EncryptedInputStream extends InputStream
{
	byte[] buffer;
	InputStream input;
	BlockTransform cipher = null;

	/**
	 * -1 means no packet has been read yet; the test in read short-circuits on it, so the
	 * still-null buffer is never touched.
	 */
	int bufferPos = -1;
	int bufferLength = 0;

	boolean timing;
	long currentRate = 0;
	long peakRate = 0;
	long efficiency = 0;

	long elapsedTime = 0;
	long totalCost = 0;


	public EncryptedInputStream( InputStream i, BlockTransform cipher ) throws IllegalArgumentException
	{
		if( null == i || null == cipher )
			throw new IllegalArgumentException();

		input = i;
		this.cipher = cipher;
	}

	public int read() throws IOException
	{
		byte b[] = new byte[1];
		if( this.read(b) == -1 )
			return -1;
		// Masking maps the signed byte to 0..255, so a data byte of 0xFF is not mistaken for end
		// of stream.
		return b[0]&255;
	}

	public void enableTiming()
	{
	    this.timing = true;
	}

	public void disableTiming()
	{
	    this.timing = false;
	}

	public long getCurrentRate()
	{
	    return this.currentRate;
	}

	public long getEfficiency()
	{
	    return this.efficiency;
	}

	public long getPeakRate()
	{
	    return this.peakRate;
	}

	public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws IOException
	{
		Packet packet = null;

		if( -1 == this.bufferPos || this.bufferPos >= this.buffer.length )
		{
			try
			{
				packet = this.readPacket();
				if( null == packet ) return -1;
			}
			catch( Exception e )
			{
				// Any failure while reading a packet, including socket timeouts, reaches the
				// caller as a plain IOException carrying only the message.
				throw new IOException( e.getMessage() );
			}

			this.buffer = packet.getData();
			this.bufferPos = 0;
		}
		// Copies at most what is left of the current packet; for example, with 10 bytes left and
		// len 64 it returns 10.
		int rc = Math.min( buffer.length-bufferPos, len );
		System.arraycopy( this.buffer, this.bufferPos, b, off, rc );
		this.bufferPos += rc;
		return rc;
	}

	private Packet readPacket() throws IOException
    {
		int c1 = 0, c2 = 0, totalReadCount = 0, readCount = 0, packetLength = 0;
		byte[] plainText = null;

		long then = 0;
		if (timing)
			then = System.currentTimeMillis();

		c1 = input.read();
		if( c1 == -1 )
			return null;

		c2 = input.read();
		// The two header bytes form a big-endian length: 0x01 then 0x2C gives a 300-byte body.
		packetLength = ((c1<<8)|(c2&255));
		plainText = new byte[packetLength];

		while( totalReadCount < packetLength )
		{
			readCount = input.read(plainText, totalReadCount, (packetLength-totalReadCount) );
			if( readCount == -1 && totalReadCount < packetLength )
				throw new IOException();

			totalReadCount += readCount;
		}

		if (timing)
		{
			long now = System.currentTimeMillis();
			// For example, a 998-byte body gives cost (1000*8)/1000 = 8, and 20 ms gives elapsed
			// 200, which is inside the clamp range 2..8000, so currentRate = 8*10000/200 = 400.
			// Bodies under 248 bytes give a cost below 2 and are not counted.
			int cost = (packetLength+2)*8/1000;
			long elapsed = (now-then)*10;

			// check for timing over-runs
			if (cost>1 && elapsed>0)
			{
				if (elapsed>cost*1000)
					elapsed=cost*1000;
				else if (elapsed<cost/4)
					elapsed=cost/4;

				this.elapsedTime += elapsed;
				this.totalCost += cost;
				this.efficiency = this.totalCost*10000/this.elapsedTime;
				this.currentRate = cost*10000/elapsed;


				if (this.currentRate>peakRate)
					peakRate = this.currentRate;
			}
		}

		byte[] msg = null;

		try
		{
			msg = this.cipher.transform( plainText );
		}
		catch( SecureChannelException sce )
		{
			throw new IOException( sce.getMessage() );
		}

		return new Packet( msg );
    }
}
