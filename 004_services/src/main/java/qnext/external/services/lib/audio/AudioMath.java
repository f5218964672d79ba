package qnext.external.services.lib.audio;

/**
 * Sizes of stream buffers.
 */
public final class AudioMath
{
	/** Seconds of stream a buffer holds at factor 0 **/
	private static final int BUFFER_SECONDS = 10;

	private AudioMath()
	{
	}

	/**
	 * @return Bytes of BUFFER_SECONDS of a stream of the bit rate, doubled for each step of factor
	 */
	public static int bufferSize(int factor, int bitRate)
	{
		// Example: 128000 bps at factor 1 gives 16000 * 10 << 1 = 320000 bytes.
		return (bitRate / 8 * BUFFER_SECONDS) << factor;
	}

	/**
	 * @return The size rounded up to a multiple of the alignment
	 */
	public static int align(long alignment, int size)
	{
		// Example: size 1000, alignment 512 gives 1024.
		return (int) ((size + alignment - 1) / alignment * alignment);
	}
}
