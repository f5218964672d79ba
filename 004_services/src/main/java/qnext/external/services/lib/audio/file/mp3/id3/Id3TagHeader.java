package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.lib.data.codec.LongCodec;

/**
 *	This class represents an ID3v2 tag header, independent of its location
 *  in the file and its connection to any content object. 
 */
public class Id3TagHeader
{
	/**
	 * footer is not set by the attribute constructor and stays false until setFooter.
	 */
	int majorVersion = 0;
	int revision = 0;
	boolean unsynchronisation = false;
	boolean extendedHeader = false;
	boolean experimental = false;
	boolean footer = false;
	int tagSize = 0;

	/**
	 *  Create a new ID3 tag header with the specified attributes.
	 */
	public Id3TagHeader(int majorVersion, int revision, boolean unsynchronisation,
                        boolean extendedHeader, boolean experimental, int tagSize)
	{
		// Version and revision must fit in one byte because toBytes writes each as a single byte;
		// tagSize is not checked.
		if (majorVersion < 0 || majorVersion > 255 || revision < 0 || revision > 255) throw new IllegalArgumentException();
		this.majorVersion = majorVersion;
		this.revision = revision;
		this.unsynchronisation = unsynchronisation;
		this.extendedHeader = extendedHeader;
		this.experimental = experimental;
		this.tagSize = tagSize;
	}

	/**
	 *  Create a tag header read from the stream's next 10 bytes.
	 */
	public Id3TagHeader(InputStream raf) throws Mp3TagException, IOException
	{
		read(raf);
	}

	/**
	 *  Read the header from the stream's next 10 bytes.
	 */
	public void read(InputStream rand) throws Mp3TagException, IOException
	{
		byte[] dbuf = new byte[10];
		rand.read(dbuf);
		if (!isValidHeader(dbuf))
		{
			throw new Mp3TagException(4);
		}
		majorVersion = dbuf[3] & 255;
		revision = dbuf[4] & 255;
		// test whether all flag bits are valid
		int validMask = 0;
		// Allowed flag bits are 0x80 for v2.2, 0xE0 for v2.3 and 0xF0 for v2.4. Any other major
		// version throws code 1.
		switch (majorVersion)
		{
		case 2 :
			validMask = FLAG_UNSYNCHRONISATION;
			break;
		case 3 :
			validMask = FLAG_UNSYNCHRONISATION | FLAG_EXTENDED_HEADER | FLAG_EXPERIMENTAL;
			break;
		case 4 :
			validMask = FLAG_UNSYNCHRONISATION | FLAG_EXTENDED_HEADER | FLAG_EXPERIMENTAL | FLAG_FOOTER;
			break;
		default :
			throw new Mp3TagException(1);
		}
		if ((validMask & dbuf[5]) != (dbuf[5] & 255))
		{
			throw new Mp3TagException(12, "Illegal flags in tag header" +
            " (version = " + majorVersion + "; revision = " + revision + "; flag byte = " +
            Integer.toHexString(dbuf[5] & 255) + ")");
		}
		unsynchronisation = ((dbuf[5] & FLAG_UNSYNCHRONISATION) != 0);
		extendedHeader = ((dbuf[5] & FLAG_EXTENDED_HEADER) != 0);
		experimental = ((dbuf[5] & FLAG_EXPERIMENTAL) != 0);
		footer = ((dbuf[5] & FLAG_FOOTER) != 0);
		// The size is synchsafe, 7 bits per byte. For example, bytes 00 00 02 01 give 2*128 + 1 =
		// 257.
		tagSize = (int) LongCodec.decodeLongWithBits(dbuf, 6, 4, true);
	}

	/**
	 *  Return true if the 10 byte array starts with "ID3", has no
	 * version or revision byte of 255 and has a size field whose
	 * bytes are all below 128.
	 */
	public static boolean isValidHeader(byte[] dbuf)
	{
		if (dbuf.length != 10)
		{
			return false;
		}
		if (dbuf[0] != 'I' || dbuf[1] != 'D' || dbuf[2] != '3')
		{
			return false;
		}
		// A version or revision byte of 255 makes the header invalid.
		if ((dbuf[3] & 255) == 255 || (dbuf[4] & 255) == 255)
		{
			return false;
		}
		// Each synchsafe size byte must have its top bit clear.
		if ((dbuf[6] & 255) >= 128 || (dbuf[7] & 255) >= 128
						|| (dbuf[8] & 255) >= 128 || (dbuf[9] & 255) >= 128)
		{
			return false;
		}
		return true;
	}

	/**
	 *  Return true if the tag's unsynchronisation flag is set.
	 */
	public boolean isUnsynchronisation()
	{
		return unsynchronisation;
	}

	/**
	 *  Set the tag's unsynchronisation flag.
	 */
	public void setUnsynchronisation(boolean value)
	{
		unsynchronisation = value;
	}

	/**
	 *  Return true if the tag's extended header flag is set.
	 */
	public boolean isExtendedHeader()
	{
		return extendedHeader;
	}

	public boolean isFooter()
	{
		return footer;
	}

	public void setFooter(boolean x)
	{
		footer = x;
	}

	/**
	 *  Set the tag's extended header flag.
	 */
	public void setExtendedHeader(boolean value)
	{
		extendedHeader = value;
	}

	/**
	 *  Return true if the tag's experimental flag is set.
	 */
	public boolean isExperimental()
	{
		return experimental;
    }

	/**
	 *  Set the tag's experimental flag.
	 */
	public void setExperimental(boolean value)
	{
		experimental = value;
	}

	/**
	 *  Return the tag size stored in the header.
	 */
	public int getTagSize()
	{
		return tagSize;
	}

	/**
	 *  Set the tag's size information.
	 */
	public void setTagSize(int value)
	{
		tagSize = value;
	}

	/**
	 *  Return the tag major version.
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}

	/**
	 *  Return the tag revision.
	 */
	public int getRevision()
	{
		return revision;
	}

	/**
	 *  Convert this header to its 10 byte form.
	 */
	public byte[] toBytes()
	{
		byte[] dbuf = new byte[10];
		dbuf[0] = (byte) 'I';
		dbuf[1] = (byte) 'D';
		dbuf[2] = (byte) '3';
		dbuf[3] = (byte) majorVersion;
		dbuf[4] = (byte) revision;
		byte flags = 0;
		if (unsynchronisation)
		{
            flags |= FLAG_UNSYNCHRONISATION;
        }
		if (extendedHeader)
		{
            flags |= FLAG_EXTENDED_HEADER;
        }
		if (experimental)
        {
            flags |= FLAG_EXPERIMENTAL;
        }
        if (footer)
        {
            flags |= FLAG_FOOTER;
        }
		dbuf[5] = flags;
		// Four synchsafe bytes hold sizes only below 268435456 (2^28).
		byte[] sizeArr = LongCodec.encodeLongWithBits(tagSize, 4, true);
		System.arraycopy(sizeArr, 0, dbuf, 6, 4);
		return dbuf;
	}

	/**
	 * Bits of the flag byte at offset 5.
	 */
	private static final int FLAG_UNSYNCHRONISATION = 128;
	private static final int FLAG_EXTENDED_HEADER = 64;
	private static final int FLAG_EXPERIMENTAL = 32;
	private static final int FLAG_FOOTER = 16;

}
