package qnext.external.services.lib.audio.id3;

import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.lib.bytes.ByteConverter;

/**
 * The 10-byte header of an ID3v2 tag: "ID3", version, revision, flags and the synchsafe size of
 * the tag after the header (footer not counted).
 */
public class	Id3v2Header {
	private static final int FLAG_UNSYNC = 0x80;
	private static final int FLAG_EXTENDED = 0x40;
	private static final int FLAG_FOOTER = 0x10;

	private int version;
	private int revision;
	private int flags;
	private int size;

	/**
	 * Reads the header; a stream that does not start with a tag of version 2 to 4 gives code 4.
	 */
	public Id3v2Header(InputStream in) throws Id3v2Exception, IOException {
		byte[] b = new byte[10];
		int n = 0;
		// Exactly 10 bytes are needed. A stream that ends sooner counts as having no tag.
		while(n < 10) {
			int r = in.read(b, n, 10 - n);
			if(r < 0) {
				throw new Id3v2Exception(4);
			}
			n += r;
		}
		// b[3] is a signed byte, so values 0x80 and above are negative and fail the version check
		// too.
		if(b[0] != 'I' || b[1] != 'D' || b[2] != '3' || b[3] < 2 || b[3] > 4) {
			throw new Id3v2Exception(4);
		}
		version = b[3];
		revision = b[4] & 0xFF;
		flags = b[5] & 0xFF;
		// Four synchsafe bytes hold 28 bits: 00 00 01 7F reads as 255.
		size = (int)ByteConverter.bytesToLongWithBits(b, 6, 4, true);
	}

	/**
	 * Flags start at zero, and only the unsync, extended-header and footer bits are set from the
	 * arguments.
	 */
	public Id3v2Header(int version, int revision, boolean unsynchronized, boolean extendedHeader,
			boolean footer, int size) {
		this.version = version;
		this.revision = revision;
		this.size = size;
		setUnsynchronized(unsynchronized);
		setExtendedHeader(extendedHeader);
		setFooter(footer);
	}

	public int getVersion() {
		return version;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean hasExtendedHeader() {
		return (flags & FLAG_EXTENDED) != 0;
	}

	public boolean hasFooter() {
		return (flags & FLAG_FOOTER) != 0;
	}

	public boolean hasUnsynchronization() {
		return (flags & FLAG_UNSYNC) != 0;
	}

	public void setUnsynchronized(boolean on) {
		flags = on ? (flags | FLAG_UNSYNC) : (flags & ~FLAG_UNSYNC);
	}

	public void setExtendedHeader(boolean on) {
		flags = on ? (flags | FLAG_EXTENDED) : (flags & ~FLAG_EXTENDED);
	}

	public void setFooter(boolean on) {
		flags = on ? (flags | FLAG_FOOTER) : (flags & ~FLAG_FOOTER);
	}

	public byte[] toBytes() {
		byte[] b = new byte[10];
		b[0] = 'I';
		b[1] = 'D';
		b[2] = '3';
		b[3] = (byte)version;
		b[4] = (byte)revision;
		b[5] = (byte)flags;
		// The size is written synchsafe, 7 bits per byte, 28 bits in all.
		System.arraycopy(ByteConverter.longToBytesWithBits(size, 4, true), 0, b, 6, 4);
		return b;
	}
}
