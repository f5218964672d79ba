package qnext.external.services.lib.data.codec;

/**
 * Converts a long to a byte array and vice versa
 */
public class LongCodec 
{
	private long value;
	private byte[] bytes;

	/**
	 * Decodes the whole array; only the value is set, so getBytes returns null for an object built
	 * this way.
	 */
	public LongCodec(byte[] bytes)
	{
		this(bytes, 0, bytes.length);
	}
	
	public LongCodec(byte[] bytes, int startIdx, int length)
	{
		this.value = decodeLong(bytes, startIdx, length);
	}
	
	/**
	 * Only the bytes are set here; getValue returns 0 for an object built from a value.
	 */
	public LongCodec(long value)
	{
		this.bytes = encodeLong(value, -1);
	}

	public LongCodec(long value, int lengthOfArray)
	{
		this.bytes = encodeLong(value, lengthOfArray);
	}
	
	public long getValue()
	{
		return this.value;
	}
	
	public byte[] getBytes()
	{
		return this.bytes;
	}
	
	/**
	 * Decodes a byte array to a long value
	 */
	public static long decodeLong(byte[] bytes, int off, int len)
	{
		return decodeLongWithBits(bytes, off, len, false);
	}
	
	/**
	 * Decodes big-endian slots of 8 (or 7) bits each to a long value.
	 */
	public static long decodeLongWithBits(byte[] bytes, int off, int len, boolean use7Bits)
	{
		// set offsets
		int stopLoop = off + len - 1;
		long rslt = 0;
		int slotBits = 8, slotMask = 0xFF;
		if (use7Bits)
		{
			slotBits = 7; slotMask = 0x7F;
		}
		
		// Big-endian: the last byte lands in the lowest slot, e.g. {0x01, 0x02} gives 0x0102. More
		// than 8 bytes (or 9 seven-bit slots) shifts early bytes out of the long.
		for (int i = off; i <= stopLoop; ++i)
		{
			rslt |= (long)(bytes[i] & slotMask) << ((stopLoop - i) * slotBits);
		}
		return rslt;
	}

	public static byte[] encodeLong(long value, int len)
	{
		return encodeLongWithBits(value, len, false);
	}

	/**
	 * Encodes the value big-endian into slots of 8 (or 7) bits each; a len of
	 * -1 computes the length from the value.
	 */
	public static byte[] encodeLongWithBits(long value, int len, boolean use7Bits)
	{
		int slotBits = 8, slotMask = 0xFF;
		
		// calculate required bytes
		if (len == -1)
		{
			// Minimal byte count from the highest set bit, e.g. 0x1234 has 13 significant bits,
			// giving (13 + 7) / 8 = 2; a value of 0 gives a zero-length array and a negative value
			// gives 8.
			len = (64 - Long.numberOfLeadingZeros(value) + 7) / 8;
		}
		// The length above is always computed for 8-bit slots, so with 7-bit slots a long value
		// can need more slots than that length gives.
		if (use7Bits)
		{
			slotBits = 7; slotMask = 0x7F;
		}

		// do the encoding
		byte[] rslt = new byte[len];
		for (int i = len - 1; i >= 0; --i)
		{
			// Unsigned shift, so negative values feed zeros in from the top; bits beyond len slots
			// are dropped.
			rslt[i] = (byte)(value & slotMask); value = value >>> slotBits;
		}
		return rslt;
	}
	
	
	/**
	 * Encodes the value little-endian, lowest byte first; a len of -1
	 * computes the length from the value.
	 */
	public static byte[] encodeLongFixed(long value, int len)
	{
		// calculate required bytes
		if (len == -1)
		{
			len = (64 - Long.numberOfLeadingZeros(value) + 7) / 8;
		}

		// do the encoding
		byte[] rslt = new byte[len];
		for (int i = 0; i < len; ++i)
		{
			// Lowest byte first, e.g. 0x0102 with len 2 gives {0x02, 0x01}.
			rslt[i] = (byte)(value >> i * 8);
			rslt[i] &= 0xFF;
		}
		return rslt;
	}	    
}
