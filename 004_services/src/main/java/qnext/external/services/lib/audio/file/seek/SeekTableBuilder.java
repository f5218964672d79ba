package qnext.external.services.lib.audio.file.seek;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import qnext.external.services.develop.logging.Debug;

import qnext.external.services.ext.audiocodecs.sampled.container.WmaAacEncoding;
import qnext.external.services.lib.audio.file.AudioKeys;

/**
 * An utility to build a seek table (timepoints to filepoints map) for an
 * audio file. Timepoint is the audio signal time from the beginning of the
 * stream, filepoint is the corresponding file pointer relatively to the
 * beginning of the file (passed as a RandomAccessFile).
 * <p/>
 * The builder supports following formats: MP4/AAC, ASF. If building the
 * table for these formats fails, an estimated table is built.
 * Note: the file pointer is moved while building the table and is not
 * restored.
 */

public class SeekTableBuilder {

	// Statics

	private static final String BITRATE_KEY = "bitrate";

	// Constants

	private static final int MS_PER_SECOND = 1000;
	private final static long SEEK_INTERVAL_BYTES = 500000; // 0.5 Mbytes

	/**
	 * Header ASF object GUID.
	 */
	private static final byte ASF_HEADER_GUID[] = { (byte) 0x30,
			(byte) 0x26, (byte) 0xb2, (byte) 0x75, (byte) 0x8e, (byte) 0x66,
			(byte) 0xcf, (byte) 0x11, (byte) 0xa6, (byte) 0xd9, (byte) 0x00,
			(byte) 0xaa, (byte) 0x00, (byte) 0x62, (byte) 0xce, (byte) 0x6c };

	/**
	 * File propeties ASF object GUID.
	 */
	private static final byte ASF_FILE_PROPERTIES_GUID[] = { (byte) 0xa1,
			(byte) 0xdc, (byte) 0xab, (byte) 0x8c, (byte) 0x47, (byte) 0xa9,
			(byte) 0xcf, (byte) 0x11, (byte) 0x8e, (byte) 0xe4, (byte) 0x00,
			(byte) 0xc0, (byte) 0x0c, (byte) 0x20, (byte) 0x53, (byte) 0x65, };

	/**
	 * Atom types of MP4 container.
	 */
	private static final String MDAT_TYPE = "mdat";

	private static final String MOOV_TYPE = "moov";

	private static final String TRAK_TYPE = "trak";

	private static final String MDIA_TYPE = "mdia";

	private static final String MINF_TYPE = "minf";

	private static final String STBL_TYPE = "stbl";

	private static final String STSZ_TYPE = "stsz";

	private static final boolean DEBUG = false;

	// Static methods

	/**
	 * Build a seek table for the audio file. If the format specific table
	 * cannot be read, build an estimated one based on the length (time and
	 * bytes). Returns null if the format is not supported or if building
	 * fails.
	 */
	public static Map buildSeekTable(RandomAccessFile file, long lengthMs,
			AudioFormat.Encoding encoding) {
		try {
			return buildForFormat(file, lengthMs, encoding);
		} catch (IOException ioe) {
			Debug.logException(ioe, Debug.ErrorLevel.WARNING);
			try {
				return buildEstimatedTable(file, lengthMs);
			} catch (IOException ioe2) {
				Debug.logException(ioe2, Debug.ErrorLevel.SEVERE);
				return null;
			}
		}
	}

	/**
	 * Build a seek table for the audio file based on the audio format.
	 */

	private static Map buildForFormat(RandomAccessFile file, long lengthMs,
			AudioFormat.Encoding encoding) throws IOException {
		if (WmaAacEncoding.isAac(encoding)) {
			return buildMp4Table(file, lengthMs);
		}
		if (WmaAacEncoding.isWma(encoding)) {
			return buildAsfTable(file, lengthMs);
		}
		return null; // unsupported format
	}

	/**
	 * Build estimated seek table (interpolation based on the file length /
	 * time ratio)
	 */
	private static Map buildEstimatedTable(RandomAccessFile file, long lengthMs)
			throws IOException {
		// build equal-time timepoints to filepoints map (get
		// interpolation
		// points for the file)

		Hashtable estTable = new Hashtable();

		long fileLength = file.length();

		// number of interpolation points

		long n = (lengthMs * MS_PER_SECOND) / SEEK_INTERVAL_BYTES;
		// The count is lengthMs*1000/500000, so 60000 ms gives 120 points; zero points or more
		// points than file bytes fall back to the caller's error path.
		if (n <= 0 || n > fileLength) {
			throw new IOException("invalid number of interpolation points: " + n);
		}

		long fp = 0; // filepointer, file offset
		long tp = 0; // timepoint

		// Each entry is spaced by the same time and byte step, so a 120-point table over a
		// 6000000-byte file steps 50000 bytes per entry.
		long tstep = (lengthMs * MS_PER_SECOND) / n;
		long fstep = fileLength / n;

		for (int i = 0; i < n; i++) {

			Long timeMs = new Long(tp);
			Long filePointer = new Long(fp);
			estTable.put(timeMs, filePointer);
			tp += tstep;
			fp += fstep;

			// Stops once the next filepoint would pass the end of the file, so no entry points
			// beyond the file's length.
			if (fp > file.length()) {
				break;
			}
		}

		return estTable;
	}

	/**
	 * Find the atom in MP4 file. Return -1 if cannot find properly.
	 */
	private static long findAtom(RandomAccessFile file, String atomType)
			throws IOException {

		if (file == null) {
			return -1;
		}

		int ret = -1;

		byte ba[] = new byte[4];

		// Expects the pointer at the start of an atom header: a 4-byte big-endian size followed by
		// a 4-byte type.
		long size = file.readInt();
		ret = file.read(ba);

		while (size != 0) {
			// The size counts the 8 header bytes already read, so they are taken back before
			// jumping to the next atom.
			long skip = -8;

			// A size of 1 means a 64-bit size follows the type, which adds 8 more header bytes to
			// take back.
			if (size == 1) {
				size = file.readLong();
				skip -= 8;
			}

			skip += file.getFilePointer() + size;

			// A jump outside the file means a corrupt size or no match, and is reported as -1.
			if (skip <= 0 || skip >= file.length()) {
				ret = -1;
				break;
			}

			file.seek(skip);

			size = file.readInt();
			ret = file.read(ba);

			if (ret <= 0) {
				break;
			}

			String s = new String(ba, 0, 4);

			// The returned pointer sits just past the matched atom's 8-byte header, so the next
			// search starts on its first child.
			if (s.equalsIgnoreCase(atomType)) {
				break;
			}
		}
		// An atom matched at the very first header is skipped, because the loop jumps before
		// comparing its type.
		return (ret <= 0) ? -1 : file.getFilePointer();
	}

	/**
	 * Build a seek table for the MP4 audio input stream.
	 */
	private static Map buildMp4Table(RandomAccessFile file, long lengthMs)
			throws IOException {

		// The table's filepoints start at the offset just past the mdat header.
		long mdatOffset = findAtom(file, MDAT_TYPE);
		if (mdatOffset <= 0) {
			throw new IOException("mdat not found");
		}

		// Time zero maps to the beginning of the file
		Hashtable mp4Table = new Hashtable();
		mp4Table.put(new Long(0), new Long(0));

		// Rewind to look up the sample size table
		file.seek(0);

		// Each search starts inside the previous atom, so this order follows the moov, trak, mdia,
		// minf, stbl, stsz nesting.
		if (findAtom(file, MOOV_TYPE) <= 0)
			throw new IOException("moov not found");
		if (findAtom(file, TRAK_TYPE) <= 0)
			throw new IOException("trak not found");
		if (findAtom(file, MDIA_TYPE) <= 0)
			throw new IOException("mdia not found");
		if (findAtom(file, MINF_TYPE) <= 0)
			throw new IOException("minf not found");
		if (findAtom(file, STBL_TYPE) <= 0)
			throw new IOException("stbl not found");
		if (findAtom(file, STSZ_TYPE) <= 0)
			throw new IOException("stsz not found");

		// Skips the stsz version and flags word.
		file.skipBytes(4);
		final int defaultSampleSize = file.readInt();
		final int sampleCount = file.readInt();
		if (sampleCount <= 0) {
			throw new IOException("invalid stsz sample count: " + sampleCount);
		}

		// Keeps about 1000 entries, e.g. 43000 samples give every 43rd entry; below 500 samples
		// this rounds to 0 and every sample is kept.
		final int everyNthEntry = (int) ((sampleCount / ((float) MS_PER_SECOND)) + 0.5f);

		long fp = mdatOffset;
		long tp = 1;

		final long sampleStepMs = (lengthMs * MS_PER_SECOND) / sampleCount;

		// A nonzero default size means all samples share it and no per-sample size table is read.
		if (defaultSampleSize > 0) {
			for (int i = 0; i < sampleCount; i++) {
				// Seek table may be thinned in some cases
				if (everyNthEntry == 0 || (i % everyNthEntry == 0)) {
					mp4Table.put(new Long(tp), new Long(fp));
				}

				tp += sampleStepMs;
				fp += defaultSampleSize;

				if (fp > file.length()) {
					break;
				}
			}
		} else {
			for (int i = 0; i < sampleCount; i++) {
				// Seek table may be thinned in some cases
				if (everyNthEntry == 0 || (i % everyNthEntry == 0)) {
					mp4Table.put(new Long(tp), new Long(fp));
				}

				tp += sampleStepMs;
				// Each per-sample entry is read in sequence from the stsz table, so the pointer
				// must stay at the table.
				fp += file.readInt();

				if (fp > file.length()) {
					break;
				}
			}
		}

		return mp4Table;
	}

	/**
	 * Build a seek table for the ASF audio input stream.
	 */
	private static Map buildAsfTable(RandomAccessFile file, long lengthMs)
			throws IOException {

		byte guid[] = new byte[16];

		file.read(guid);

		// Returns null rather than throwing, so a non-ASF file gets no table and no estimated
		// fallback.
		if (!Arrays.equals(guid, ASF_HEADER_GUID))
			return null; // not ASF header

		Hashtable asfTable = new Hashtable();

		// Time zero maps to the beginning of the file
		asfTable.put(new Long(0), new Long(0));

		// ASF fields are little-endian, while RandomAccessFile reads big-endian, so each value is
		// byte-reversed.
		long size = Long.reverseBytes(file.readLong()); // header size
		file.skipBytes(6);

		int read = file.read(guid);

		// Until we reach the File Properties Object section
		while (read > 0 && !Arrays.equals(guid, ASF_FILE_PROPERTIES_GUID)) {
			// Skip the current object
			file.skipBytes((int) (Long.reverseBytes(file.readLong()) - 8 - 16));
			// Read GUID of the next object
			read = file.read(guid);
		}

		if (read <= 0) {
			throw new EOFException(
					"ASF EOF reached, File Properties Object not found");
		}

		// We're in the File Properties Object section
		file.skipBytes(80);

		// Get Maximum Data Packet Size
		int maxPacketSize = Integer.reverseBytes(file.readInt());

		// Start of Data Object

		file.seek(size + 40);

		long fsize = Long.reverseBytes(file.readLong());
		if (fsize <= 0) {
			throw new IOException("invalid ASF data packet count: " + fsize);
		}

		file.skipBytes(2);

		// Time step per data packet

		final long packetMs = (lengthMs * MS_PER_SECOND) / fsize;

		long offset = file.getFilePointer();

		long i = 1;
		while (true) {
			// Seek points are data packets
			asfTable.put(new Long(i), new Long(offset));

			// Each packet begins with an error-correction byte when its high bit is set, followed
			// by the packet flags.
			int some_byte = file.readByte();

			// If the high bit is set, skip the leading bytes and read the
			// packet flags
			if ((some_byte & 0x80) > 0) {
				file.skipBytes(some_byte & 0x0f);
				some_byte = file.readByte(); // reading packet flags
			}

			file.skipBytes(1); // reading packet property
			// Bits 5 and 6 of the flags give the width of the packet length field.
			some_byte = readSized(file, (some_byte >> 5) & 3); // reading
			// packet
			// length

			// Packets can be empty without filling-in maximum length
			if (some_byte == 0) {
				some_byte = maxPacketSize;
			}

			// A negative length from a DWORD read would move the offset backwards and loop
			// forever.
			if (some_byte <= 0) {
				throw new IOException("invalid ASF packet length: " + some_byte);
			}

			offset += some_byte;

			file.seek(offset); // file pointer to the next packet

			// Reads the pointer back after seeking, so a seek past the end stops the loop on the
			// next check.
			offset = file.getFilePointer();

			// If file pointer goes out of its length limits
			if (offset >= file.length()) {
				break;
			}
			// Timepoints advance by the per-packet time, with the first packet at 1.
			i += packetMs;
		}

		return asfTable;
	}

	/**
	 * Help method for buildAsfTable: read a length field whose size is given
	 * by the size type.
	 */
	private static int readSized(RandomAccessFile file, int sizeType)
			throws IOException {
		switch (sizeType) {
		case 0:
			return 0; // field not present
		case 1:
			return file.readUnsignedByte(); // BYTE
		case 2:
			short s = file.readShort(); // read short
			return Short.reverseBytes(s) & 0xFFFF; // WORD (reverse bytes)
		case 3:
			int i = file.readInt();
			return Integer.reverseBytes(i); // DWORD (reverse bytes)
		}

		return 0;
	}

	/**
	 * Copy the bitrate from the source properties into the destination map
	 * under each of the bitrate keys.
	 */
	public static void copyBitrate(Map dest, Map source) {
		Integer bitrate = (Integer) source.get(BITRATE_KEY);
		if (bitrate != null) {
			Long bitrateLong = new Long(bitrate.longValue());
			dest.put(AudioKeys.KEY_MAX_BITRATE, bitrateLong);
			dest.put(AudioKeys.KEY_NOMINAL_BITRATE, bitrateLong);
			dest.put(AudioKeys.KEY_MIN_BITRATE, bitrateLong);
		}
	}

	/**
	 * Returns the offset of the audio data within the file; always 0.
	 */
	public static long getDataOffset(RandomAccessFile file) {
		return 0;
	}

	/**
	 * Puts the default value 0 under AudioKeys.KEY_BITRATE_MODE into the
	 * properties.
	 */

	public static void putDefaultValue(Hashtable props, RandomAccessFile file) {
		props.put(AudioKeys.KEY_BITRATE_MODE, 0L);
	}
}
