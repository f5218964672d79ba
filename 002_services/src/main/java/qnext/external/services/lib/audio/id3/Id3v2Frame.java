package qnext.external.services.lib.audio.id3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.lib.bytes.ByteConverter;

/**
 * One frame of an ID3v2 tag: a 3-character id and 3-byte size in version 2; a 4-character id, a
 * 4-byte size (synchsafe in version 4) and two flag bytes in versions 3 and 4. A frame that starts
 * with a zero byte is the padding, whose id is PADDING.
 */
public class	Id3v2Frame {
	/**
	 * The id of the padding; returned as this very instance.
	 */
	public static final String PADDING = "PADDING";

	/** Version 4 format flag: the frame data is unsynchronised. */
	private static final int V4_UNSYNC = 0x02;

	private final int version;
	private String id;
	private int statusFlags;
	private int formatFlags;
	private byte[] data;

	/**
	 * Reads one frame in the form of the tag version.
	 */
	public Id3v2Frame(int version, InputStream in) throws IOException, Id3v2Exception {
		this.version = version;
		// Version 2 ids have 3 characters and version 2 headers 6 bytes; later versions use 4 and
		// 10.
		int idLength = (version == 2) ? 3 : 4;
		int first = in.read();
		// A zero byte or the end of the stream starts the padding, which has no header and no
		// data.
		if(first <= 0) {
			id = PADDING;
			data = new byte[0];
			return;
		}
		byte[] head = new byte[(version == 2) ? 6 : 10];
		head[0] = (byte)first;
		readFully(in, head, 1, head.length - 1);
		id = new String(head, 0, idLength, "ISO-8859-1");
		// The size follows the id: 3 bytes in version 2 and 4 bytes otherwise, with 7 bits per
		// byte only in version 4.
		int size = (int)ByteConverter.bytesToLongWithBits(head, idLength, idLength, version == 4);
		if(version > 2) {
			statusFlags = head[8] & 0xFF;
			formatFlags = head[9] & 0xFF;
		}
		// A size beyond what available() reports is taken as a missing frame (code 5). This rests
		// on available() giving all the remaining bytes.
		if(size < 0 || size > in.available()) {
			throw new Id3v2Exception(5);
		}
		data = new byte[size];
		readFully(in, data, 0, size);
		// The data is decoded here and the flag cleared, so toBytes writes plain data without the
		// unsync bit. A null result keeps the data as read.
		if(version == 4 && (formatFlags & V4_UNSYNC) != 0) {
			byte[] decoded = Id3v2Tag.decodeUnsynchronization(data);
			if(decoded != null) {
				data = decoded;
			}
			formatFlags &= ~V4_UNSYNC;
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * @return false when the frame asks to be dropped once the tag is altered
	 */
	public boolean isPreserved() {
		// The discard bit is 0x40 in version 4 and 0x80 in version 3. Version 2 reads no flags, so
		// its frames are always preserved.
		int discard = (version == 4) ? 0x40 : 0x80;
		return (statusFlags & discard) == 0;
	}

	/**
	 * @return the frame in the form of its version, header included
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 10);
		byte[] idBytes = id.getBytes();
		out.write(idBytes, 0, idBytes.length);
		int sizeLength = (version == 2) ? 3 : 4;
		// The size takes as many bytes as it was read with, synchsafe only in version 4. For
		// example, 255 in 4 synchsafe bytes is 00 00 01 7F.
		out.write(ByteConverter.longToBytesWithBits(data.length, sizeLength, version == 4), 0, sizeLength);
		if(version > 2) {
			out.write(statusFlags);
			out.write(formatFlags);
		}
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	/**
	 * Loops because one read may return fewer bytes than asked. An end of stream before len bytes
	 * is an IOException.
	 */
	private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while(len > 0) {
			int n = in.read(b, off, len);
			if(n < 0) {
				throw new IOException("Frame cut short");
			}
			off += n;
			len -= n;
		}
	}
}
