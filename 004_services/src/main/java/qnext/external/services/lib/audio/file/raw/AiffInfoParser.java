package qnext.external.services.lib.audio.file.raw;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/**
 * Reads the duration and seek table of an AIFF or AIFF-C file from its "COMM" and "SSND" chunks.
 */
public class AiffInfoParser
{
	/**
	 * Fills the same keys as for WAV files.
	 */
	public static void putAudioInfo(Hashtable audioInfo, AudioFormat format)
	{
		WaveInfoParser.putAudioInfo(audioInfo, format);
	}

	public static Map parseSeekInfo(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		// data holds the offset, the length, the bytes a second and the frame size, in that order.
		return (null == data) ? null : WaveInfoParser.seekTable(data[0], data[1], data[2], (int) data[3]);
	}

	/**
	 * @return Duration in microseconds, -1 when the file is no AIFF file
	 */
	public static long parseDuration(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		// Example: 1764000 sample bytes at 176400 bytes a second give 10000000 microseconds.
		return (null == data) ? -1 : data[1] * 1000000 / data[2];
	}

	/**
	 * @return Offset and length of the samples, bytes a second and bytes a frame; null when the
	 *         file is no AIFF file
	 */
	private static long[] readHeader(RandomAccessFile file) throws IOException
	{
		file.seek(0);
		if (file.readInt() != 0x464f524d) { // "FORM"
			return null;
		}
		// Skips the FORM size and the form type.
		file.skipBytes(8);
		int frameSize = 0;
		long rate = 0;
		while (file.getFilePointer() + 8 <= file.length()) {
			int id = file.readInt();
			long size = file.readInt() & 0xffffffffL;
			// Chunks are padded to an even size, so an odd size skips one more byte.
			long next = file.getFilePointer() + size + (size & 1);
			if (id == 0x434f4d4d) { // "COMM"
				int channels = file.readShort();
				// Skips the frame count.
				file.skipBytes(4);
				int bits = file.readShort();
				// 80-bit extended sample rate: exponent, then the mantissa's top bits
				int exponent = (file.readShort() & 0x7fff) - 16383;
				long mantissa = file.readInt() & 0xffffffffL;
				// Example: 44100 Hz has exponent 15 and mantissa top 0xAC440000, which shifted by
				// 16 gives 44100; fractions are cut off.
				rate = (exponent > 31) ? 0 : mantissa >> (31 - exponent);
				// Example: 16 bits in 2 channels take 4 bytes a frame; 12 bits round up to 2
				// bytes.
				frameSize = (bits + 7) / 8 * channels;
			} else if (id == 0x53534e44) { // "SSND"
				// COMM must come before SSND, or the file counts as no AIFF.
				if (0 == rate || 0 >= frameSize) {
					return null;
				}
				// Skips the offset and block size fields, then the offset they give.
				long offset = file.getFilePointer() + 8 + (file.readInt() & 0xffffffffL);
				// The length is cut to the bytes the file really holds.
				return new long[] { offset, Math.min(size - 8, file.length() - offset), rate * frameSize, frameSize };
			}
			file.seek(next);
		}
		return null;
	}
}
