/*
 * Base for header parsers: bits reads fields from the given byte array, and source supplies any
 * further bytes.
 */
package qnext.external.services.lib.audio.file.ogg;

public abstract class OggPacketReader
{
	protected BitReader bits = new BitReader();
	protected ByteSource source;
	
	public OggPacketReader(byte[] p)
	{
		bits.setBuffer(p, 0, p.length);	    
	}
	
	public OggPacketReader(byte[] p, ByteSource s)
	{
		this(p);
		source = s;
	}

	abstract boolean parseHeader();
}
