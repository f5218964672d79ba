package qnext.external.services.lib.data.checksum;

/**
 * The CRC-32 of Ogg pages: polynomial 0x04c11db7, initial value 0, no reflection, computed over
 * the page with its checksum field set to zero.
 */
public final class Checksum
{
	private static final int[] TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int r = i << 24;
			for (int j = 0; j < 8; j++) {
				// Bits are taken from the top because the CRC is not reflected; a set top bit
				// feeds back the polynomial.
				r = (0 != (r & 0x80000000)) ? (r << 1) ^ 0x04c11db7 : (r << 1);
			}
			TABLE[i] = r;
		}
	}

	private Checksum()
	{
	}

	/**
	 * @param page the whole page; bytes 22 to 25, where the checksum is stored, count as zero
	 */
	public static int compute(byte[] page)
	{
		// Starts at 0 and has no final XOR, as the class states.
		int crc = 0;
		for (int i = 0; i < page.length; i++) {
			// Counting the stored field as zero lets a page be checked with its checksum still in
			// place.
			int b = (i >= 22 && i < 26) ? 0 : (page[i] & 0xff);
			crc = (crc << 8) ^ TABLE[((crc >>> 24) & 0xff) ^ b];
		}
		return crc;
	}
}
