package qnext.external.services.lib.external.util.indexing;

import qnext.external.services.lib.external.util.bitfield.SizedBitField;

/**
 * Bit counting helpers.
 */
public final class Bits
{
	private Bits()
	{
	}

	/**
	 * @return the number of bits needed to hold count distinct values 0..count-1
	 */
	public static int bitsNeeded(long count)
	{
		int bits = 0;
		// Count 0 or 1 needs 0 bits, 2 needs 1, 5 needs 3, 256 needs 8; the cap of 63 keeps the
		// shift below the sign bit.
		while (bits < 63 && (1L << bits) < count) {
			bits++;
		}
		return bits;
	}

	/**
	 * An unsigned value of a given bit width.
	 */
	public static class SizedValue extends SizedBitField
	{
		public SizedValue(long value, int width)
		{
			super(value, width);
		}
	}
}
