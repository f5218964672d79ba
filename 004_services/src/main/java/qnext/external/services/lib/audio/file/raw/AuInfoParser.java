package qnext.external.services.lib.audio.file.raw;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/**
 * Reads the duration and seek table of a Sun audio (.au) file from its header.
 */
public class AuInfoParser
{
	/** Bytes a sample by the encoding number of the header (1 mu-law ... 7 double) **/
	private static final int[] SAMPLE_BYTES = { 0, 1, 1, 2, 3, 4, 4, 8 };

	/**
	 * Bit rates come from the format alone, so the wave rule serves Sun audio unchanged.
	 */
	public static void putAudioInfo(Hashtable audioInfo, AudioFormat format)
	{
		WaveInfoParser.putAudioInfo(audioInfo, format);
	}

	public static Map parseSeekInfo(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		// The frame size is the sample width times the channel count, which always fits in an int.
		return (null == data) ? null : WaveInfoParser.seekTable(data[0], data[1], data[2], (int) data[3]);
	}

	/**
	 * @return Duration in microseconds, -1 when the file is no audio file
	 */
	public static long parseDuration(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		// Multiplying before dividing keeps sub-second precision: 16000 bytes of 8000 Hz mono
		// mu-law (8000 bytes a second) give 2000000.
		return (null == data) ? -1 : data[1] * 1000000 / data[2];
	}

	/**
	 * @return Offset and length of the samples, bytes a second and bytes a frame; null when the
	 *         file is no audio file
	 */
	private static long[] readHeader(RandomAccessFile file) throws IOException
	{
		// The file may have been read by another parser first, so the header is always read from
		// byte 0.
		file.seek(0);
		if (file.readInt() != 0x2e736e64) { // ".snd"
			return null;
		}
		// Header fields are unsigned 32-bit big-endian; the mask keeps values with the top bit set
		// positive.
		long offset = file.readInt() & 0xffffffffL;
		long size = file.readInt() & 0xffffffffL;
		int encoding = file.readInt();
		long rate = file.readInt() & 0xffffffffL;
		int channels = file.readInt();
		// Encoding 0 and encodings past the table are refused, and a zero rate would divide by
		// zero in parseDuration.
		if (encoding < 1 || encoding >= SAMPLE_BYTES.length || 0 == rate || channels < 1) {
			return null;
		}
		// an unknown size (all bits set) runs to the end of the file
		long length = Math.min(size, file.length() - offset);
		// For example, 16-bit samples (encoding 3, 2 bytes) in stereo give 4 bytes a frame, and at
		// 44100 Hz 176400 bytes a second.
		int frameSize = SAMPLE_BYTES[encoding] * channels;
		return new long[] { offset, length, rate * frameSize, frameSize };
	}
}
