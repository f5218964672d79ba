package qnext.external.services.lib.audio.file.raw;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import qnext.external.services.lib.audio.file.AudioKeys;

/**
 * Reads the duration and seek table of a linear PCM (integer or float) RIFF wave file from its
 * "fmt " and "data" chunks.
 */
public class WaveInfoParser
{
	/**
	 * One second in microseconds: the seek table holds one entry a second.
	 */
	private static final long SEEK_INTERVAL_MICROS = 1000000;

	/** Puts the bit rate of the format under the bit rate keys **/
	public static void putAudioInfo(Hashtable audioInfo, AudioFormat format)
	{
		// For example, 44100 frames a second of 4 bytes give 1411200 bits a second.
		Long bitrate = new Long((long) (format.getFrameRate() * format.getFrameSize() * 8));
		// Linear PCM has a constant bit rate, so the maximum, nominal and minimum rates are the
		// same value.
		audioInfo.put(AudioKeys.KEY_MAX_BITRATE, bitrate);
		audioInfo.put(AudioKeys.KEY_NOMINAL_BITRATE, bitrate);
		audioInfo.put(AudioKeys.KEY_MIN_BITRATE, bitrate);
	}

	public static Map parseSeekInfo(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		if (null == data) {
			// linear PCM is read from Sun audio and AIFF files too
			Map seekInfo = AuInfoParser.parseSeekInfo(file);
			// Sun audio is tried before AIFF; each parser seeks back to byte 0 by itself.
			return (null != seekInfo) ? seekInfo : AiffInfoParser.parseSeekInfo(file);
		}
		return seekTable(data[0], data[1], data[2], (int) data[3]);
	}

	/**
	 * @return Duration in microseconds, -1 when the file is no wave, Sun audio or AIFF file
	 */
	public static long parseDuration(RandomAccessFile file) throws IOException
	{
		long[] data = readHeader(file);
		if (null == data) {
			long duration = AuInfoParser.parseDuration(file);
			// -1 from the Sun audio parser means no ".snd" header, so AIFF is tried last.
			return (-1 != duration) ? duration : AiffInfoParser.parseDuration(file);
		}
		return data[1] * 1000000 / data[2];
	}

	/**
	 * @return Offset and length of the samples, bytes a second and bytes a frame; null when the
	 *         file is no wave file
	 */
	private static long[] readHeader(RandomAccessFile file) throws IOException
	{
		file.seek(0);
		if (file.readInt() != 0x52494646) { // "RIFF"
			return null;
		}
		// Skips the RIFF size and the form type that follow the "RIFF" tag.
		file.skipBytes(8);
		long bytesPerSecond = 0;
		int frameSize = 0;
		// A chunk header needs 8 bytes; a truncated last chunk ends the walk with null.
		while (file.getFilePointer() + 8 <= file.length()) {
			int id = file.readInt();
			// RIFF sizes are little-endian, unlike readInt, so they are byte-reversed and masked
			// to unsigned.
			long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
			// Chunks are padded to an even length: a 17-byte chunk is followed by the next header
			// 18 bytes on.
			long next = file.getFilePointer() + size + (size & 1);
			if (id == 0x666d7420) { // "fmt "
				// Skips the format tag, channel count and sample rate to reach the bytes a second
				// and the block align.
				file.skipBytes(8);
				bytesPerSecond = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
				// The block align serves as the frame size; sign extension makes values above
				// 32767 negative, which the "data" check refuses.
				frameSize = Short.reverseBytes(file.readShort());
			} else if (id == 0x64617461) { // "data"
				// A "data" chunk before any "fmt " chunk, or a zero byte rate that would divide by
				// zero, means the file is not read.
				if (0 == bytesPerSecond || 0 >= frameSize) {
					return null;
				}
				long offset = file.getFilePointer();
				// The length is clipped to the bytes the file actually holds, so a truncated file
				// still gets a usable table.
				return new long[] { offset, Math.min(size, file.length() - offset), bytesPerSecond, frameSize };
			}
			// Reading "fmt " fields moved the pointer, so the next chunk is reached by its
			// computed offset, not the current position.
			file.seek(next);
		}
		return null;
	}

	/**
	 * @return Offsets of the samples a second apart, by their time in microseconds
	 */
	static Map seekTable(long offset, long length, long bytesPerSecond, int frameSize)
	{
		Hashtable table = new Hashtable();
		// Time 0 is the first entry whenever there are samples; empty data gives an empty table.
		// With 176400 bytes a second and 500000 bytes, entries are made at 0, 1 and 2 seconds.
		for (long time = 0; time * bytesPerSecond / 1000000 < length; time += SEEK_INTERVAL_MICROS) {
			long bytes = time * bytesPerSecond / 1000000;
			// Offsets are rounded down to a frame start so a seek never lands inside a frame:
			// 22050 bytes with 4-byte frames give 22048.
			table.put(new Long(time), new Long(offset + bytes - bytes % frameSize));
		}
		return table;
	}
}
