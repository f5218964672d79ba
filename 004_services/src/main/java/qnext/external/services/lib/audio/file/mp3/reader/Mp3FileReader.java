package qnext.external.services.lib.audio.file.mp3.reader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Hashtable;
import java.util.Map;

/**
 * Walks the MPEG audio frames of a file (after its ID3v2 tag) and keeps their times: a seek table
 * with one point a second, and the length.
 */
public class Mp3FileReader
{
	/**
	 * Kilobits a second by bitrate index; the row follows version and layer.
	 */
	private static final int[][] BITRATES = {
		// MPEG 1, layers I, II, III
		{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
		{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
		// MPEG 2 and 2.5, layer I, then II and III
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
		{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

	/**
	 * MPEG 1 rates by index; MPEG 2 halves and MPEG 2.5 quarters them.
	 */
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	/** Bytes searched for the first frame **/
	private static final int MAX_SYNC_SEARCH = 65536;

	private static final long SEEK_INTERVAL_MICROS = 1000000;

	/**
	 * Longs both: frame time in microseconds to its offset in the file.
	 */
	private final Hashtable seekTable = new Hashtable();
	private long lengthMicros;

	public Mp3FileReader(RandomAccessFile file) throws IOException, Mp3FormatException, Mp3ParseException
	{
		// Reads from the start wherever the file was; the stream shares the file's position.
		file.seek(0);
		DataInputStream in = new DataInputStream(new BufferedInputStream(Channels.newInputStream(file.getChannel())));
		long offset = skipId3Tag(in, file.length());

		// The first four bytes form a candidate header; each failed try shifts one more byte in.
		int header = in.readInt();
		int searched = 0;
		// the audio starts at the first valid frame header
		while (frameLength(header) <= 0) {
			// More than 65536 bytes without a valid header means the file holds no MPEG audio.
			if (++searched > MAX_SYNC_SEARCH) {
				throw new Mp3FormatException("No MPEG audio frame");
			}
			header = (header << 8) | in.readUnsignedByte();
			offset++;
		}

		long micros = 0;
		long nextPoint = 0;
		try {
			while (true) {
				int length = frameLength(header);
				if (length <= 0) {
					break;
				}
				// A point goes to the first frame at or after each whole second, so keys are frame
				// times, not exact seconds.
				if (micros >= nextPoint) {
					seekTable.put(new Long(micros), new Long(offset));
					nextPoint += SEEK_INTERVAL_MICROS;
				}
				// Example: 1152 samples at 44100 Hz add 26122 microseconds; the remainder of each
				// frame is dropped.
				micros += samplesPerFrame(header) * 1000000L / sampleRate(header);
				// The four header bytes are already read.
				in.skipBytes(length - 4);
				offset += length;
				// The walk ends at the first bytes that are no valid header, such as a trailing
				// tag.
				header = in.readInt();
			}
		} catch (EOFException e) {
			// the last frame ends the file
		}
		lengthMicros = micros;
	}

	/**
	 * @return Offset of the first byte after the ID3v2 tag at the start, 0 when there is none
	 */
	private static long skipId3Tag(DataInputStream in, long fileLength) throws IOException, Mp3ParseException
	{
		// The mark lets a file without a tag go back to its first byte.
		in.mark(10);
		byte[] head = new byte[10];
		in.readFully(head);
		if ('I' != head[0] || 'D' != head[1] || '3' != head[2]) {
			in.reset();
			return 0;
		}
		// sync-safe size, 7 bits a byte, plus the footer when the flags say so
		long size = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
		// Example: size bytes 00 00 02 01 give 257, so the audio starts at 267, or at 277 with a
		// footer.
		size += 10 + (((head[5] & 0x10) != 0) ? 10 : 0);
		if (size > fileLength) {
			throw new Mp3ParseException("ID3v2 tag longer than the file");
		}
		// The 10 header bytes are already read.
		in.skipBytes((int) size - 10);
		return size;
	}

	private static int version(int header)
	{
		return (header >> 19) & 3; // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
	}

	private static int layer(int header)
	{
		return 4 - ((header >> 17) & 3); // 1, 2 or 3
	}

	private static int sampleRate(int header)
	{
		int rate = SAMPLE_RATES[(header >> 10) & 3];
		return (3 == version(header)) ? rate : (2 == version(header)) ? rate / 2 : rate / 4;
	}

	private static int samplesPerFrame(int header)
	{
		if (1 == layer(header)) {
			return 384;
		}
		return (3 == layer(header) && 3 != version(header)) ? 576 : 1152;
	}

	/**
	 * @return Bytes of the frame of the header, 0 when it is no valid frame header
	 */
	private static int frameLength(int header)
	{
		// Version value 1 and layer value 4 are reserved, so such a header is no frame.
		if ((header & 0xffe00000) != 0xffe00000 || 1 == version(header) || 4 == layer(header)) {
			return 0;
		}
		int bitrateIndex = (header >> 12) & 15;
		// Index 0 is free format, with no length of its own; sample rate index 3 is reserved.
		if (0 == bitrateIndex || 15 == bitrateIndex || 3 == ((header >> 10) & 3)) {
			return 0;
		}
		int table = (3 == version(header)) ? layer(header) - 1 : (1 == layer(header)) ? 3 : 4;
		int bitrate = BITRATES[table][bitrateIndex] * 1000;
		int padding = (header >> 9) & 1;
		if (1 == layer(header)) {
			return (12 * bitrate / sampleRate(header) + padding) * 4;
		}
		// Example: 128 kbps at 44100 Hz gives 144 * 128000 / 44100 = 417 bytes, 418 with padding.
		return samplesPerFrame(header) / 8 * bitrate / sampleRate(header) + padding;
	}

	/**
	 * @return Seek table: start time of a frame in microseconds to its offset in the file
	 */
	public Map getTags()
	{
		// The same table on each call.
		return seekTable;
	}

	/**
	 * @return Length in microseconds
	 */
	public long getLength()
	{
		return lengthMicros;
	}
}
