package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.data.codec.LongCodec;

/**
 *  An ID3v2 frame, read from a stream or built from its data.
 */
public class Id3Frame
{
	public static final byte ENCODING_LATIN1   = (byte) 0; 
	public static final byte ENCODING_UTF16    = (byte) 1;
	public static final byte ENCODING_UTF16BE  = (byte) 2;

	/** Frame id of a frame read from padding or from an invalid frame header. */
	public static final String NULL_FRAME_ID = null;

	private final String frameId;
	private boolean unsynchronised;
	private boolean discardOnTagAlter;
	private boolean discardOnFileAlter;
	private boolean readOnly ;
	private Byte groupId;
	private boolean compressed;
	private Byte encryptionMethod;
	private byte[] originalData;
	private byte[] data;
	private Integer dataLength;
	private final int version;

	/**
	 * Each mask table is indexed by version - 3: entry 0 holds the v2.3 bit and entry 1 the v2.4
	 * bit. The first three tables test the first flag byte (offset 8), the rest test the second
	 * (offset 9).
	 */
	private static final int[] TAG_ALTER_MASKS = {0x80, 0x40};
	private static final int[] FILE_ALTER_MASKS = {0x40, 0x20};
	private static final int[] READ_ONLY_MASKS = {0x20, 0x10};
	private static final int[] COMPRESSION_MASKS = {0x80, 0x08};
	private static final int[] GROUP_ID_MASKS = {0x20, 0x40};
	private static final int[] ENCRYPTION_MASKS = {0x40, 0x04};

	/**
	 * A 0 entry means v2.3 has no such flag, so for v2.3 these never test or set a bit.
	 */
	private static final int[] UNSYNCHRONISATION_MASKS = {0, 0x02};
	private static final int[] DATA_LENGTH_MASKS = {0, 0x01};

	/**
	 *  Create a new ID3 tag frame containing the specified data.
	 */
	public Id3Frame(int v, String id, byte[] data)
	{
		version = v;
		frameId = id;
		this.data = data;
		originalData = data;
		// Because originalData is set here, getDecodedData returns the given data unchanged. For
		// v4, a non-null result from removeUnsynchronisation replaces the stored data and marks
		// the frame unsynchronised.
		if (version == 4)
		{
			byte[] d = Id3File.removeUnsynchronisation(data);
			if (d != null)
			{
				unsynchronised = true;
				this.data = d;
			}
		}
	}

	/**
	 *  Read an ID3 tag frame from the specified stream, starting at its
	 * next available byte.
	 */
	public Id3Frame(int v, InputStream rand)
	throws IOException, Mp3TagException
	{
		version = v;
		// The header is 6 bytes for v2.2 (3-byte id, 3-byte size) and 10 for later versions
		// (4-byte id, 4-byte size, 2 flag bytes).
		byte[] dbuf = new byte[(version == 2)? 6 : 10];  
		rand.read(dbuf);
		// A zero first byte is padding. The frame gets NULL_FRAME_ID and no data, so check the id
		// before calling getSize or toBytes.
		if (dbuf[0] == 0)	{
			frameId = NULL_FRAME_ID;
			return;
		}
		int idLen = (version == 2)? 3 : 4;
		StringBuffer idTmp = new StringBuffer(idLen);
		for (int i = 0; i < idLen; i++)	{
			// Each id byte becomes the char with the same value, 0 to 255.
			idTmp.append((char) (dbuf[i] & 255));
		}
		String id = idTmp.toString();
		// an "MP3e" id is not a frame
		if (id.equalsIgnoreCase("MP3e"))	{
			frameId = NULL_FRAME_ID;
			Debug.printMessage("Invalid ID3v2 frame id: " + id, Debug.ErrorLevel.INFO, false);
			return;
		}
		// the size field follows the id and has the id's length; only v4 uses synchsafe integers
		int length = (int) LongCodec.decodeLongWithBits(dbuf, idLen, idLen,
				version == 4);
		// A size of 1048576 or more counts as an invalid header, not an error. Nothing past the
		// header is read.
		if (length < 0 || length >= 1048576)
		{
			Debug.printMessage("Invalid ID3v2 frame length: " + length,
					Debug.ErrorLevel.INFO, false);
			frameId = NULL_FRAME_ID;
			return;
		}
		frameId = id;  // if we got this far, it's a valid, in-use frame id
		int afterFlags = 0, validMask1 = 0, validMask2 = 0;
		// if version 3 or 4, flag bytes are next
		if (version > 2)
		{
			int index = version - 3;    // 0 for v3, 1 for v4

			// reject unknown flag bits
			validMask1 = Id3Frame.TAG_ALTER_MASKS[index] |
			Id3Frame.FILE_ALTER_MASKS[index] |
			Id3Frame.READ_ONLY_MASKS[index];
			validMask2 =  Id3Frame.COMPRESSION_MASKS[index] |
			Id3Frame.GROUP_ID_MASKS[index] |
			Id3Frame.ENCRYPTION_MASKS[index]|
			Id3Frame.UNSYNCHRONISATION_MASKS[index] |
			Id3Frame.DATA_LENGTH_MASKS[index];
			// The valid masks are 0xE0/0xE0 for v2.3 and 0x70/0x4F for v2.4. The signed flag byte
			// is compared with its unsigned value, so any bit outside the mask makes them differ.
			if (((validMask1 & dbuf[8]) != (dbuf[8] & 255)) || (validMask2 & dbuf[9]) != (dbuf[9] & 255))	{
				throw new Mp3TagException(12, "Illegal flags in frame header" +
						" (version = " + version + "; flag bytes = " + Integer.toHexString(dbuf[8] & 255) +
						", " + Integer.toHexString(dbuf[9] & 255) + ")");
			}

			discardOnTagAlter = ((dbuf[8] & Id3Frame.TAG_ALTER_MASKS[index]) != 0);
			discardOnFileAlter = ((dbuf[8] & Id3Frame.FILE_ALTER_MASKS[index]) != 0);
			readOnly = ((dbuf[8] & Id3Frame.READ_ONLY_MASKS[index]) != 0);

			// get second flags byte
			compressed = (dbuf[9] & Id3Frame.COMPRESSION_MASKS[index]) != 0;
			boolean groupIdIndicator = ((dbuf[9] & Id3Frame.GROUP_ID_MASKS[index]) != 0);
			boolean encryptionIndicator = ((dbuf[9] & Id3Frame.ENCRYPTION_MASKS[index]) != 0);
			unsynchronised = ((dbuf[9] & Id3Frame.UNSYNCHRONISATION_MASKS[index]) != 0);
			boolean dataLengthIndicator = ((dbuf[9] & Id3Frame.DATA_LENGTH_MASKS[index]) != 0);

			// The extra header bytes come in a different order per version: v2.3 has data length,
			// encryption, group; v2.4 has group, encryption, data length. Each byte read is
			// subtracted from length because the frame size counts it. toBytes writes them in the
			// same order.
			switch (version)
			{
			case 3:
				// a compressed frame carries a 4-byte data length
				if (compressed)
				{
					byte[] dataLengthArr = new byte[4];
					rand.read(dataLengthArr);
					// This uses the plain decoding; v4 below decodes the data length as synchsafe.
					dataLength = new Integer((int) (new LongCodec(dataLengthArr).getValue()));
					length -= 4;
				}
				if (encryptionIndicator == true)
				{
					encryptionMethod = new Byte((byte) rand.read());
					length--;
				}
				if (groupIdIndicator == true)
				{
					groupId = new Byte((byte) rand.read());
					length--;
				}
				break;
			case 4:
				if (groupIdIndicator == true)
				{
					groupId = new Byte((byte) rand.read());
					length--;
				}
				if (encryptionIndicator == true)
				{
					encryptionMethod = new Byte((byte) rand.read());
					length--;
				}
				if (dataLengthIndicator)
				{
					byte[] dataLengthArray = new byte[4];
					rand.read(dataLengthArray);
					dataLength = new Integer((int) LongCodec.decodeLongWithBits(dataLengthArray, 0, 4, true));
					length -= 4;
				}
				else if (compressed) // compression requires a data length indicator
				{
					throw new Mp3TagException(12, "Illegal flag combination in frame header:data length indicator must be set if compression is set" +
							" (version = " + version + "; flag bytes = " + Integer.toHexString(dbuf[8] & 255) +
							", " + Integer.toHexString(dbuf[9] & 255) + ")");

				}
				break;
			}
		}
		// The size can be smaller than the extra bytes just read. For example, a v2.3 compressed
		// frame of size 2 leaves -2.
		if (length < 0)
		{
			throw new Mp3TagException(12, "Invalid frame length in frame header" +
					" (version = " + version + "; length = " + length + ")");
		}
		// allocate buffer for the data, and read it (length excludes the bytes read for the flags)
		data = new byte[length];
		// Data keeps its compression and unsynchronisation; getDecodedData removes them.
		rand.read(data);
	}

	public String getFrameId()
	{
		return frameId;
	}

	/**
	 * Return true if, in the case of a change to the tag associated with
	 * this frame, the tag's new version could contain the frame.
	 */
	public boolean isTagAlterPreserved()
	{
		return !discardOnTagAlter;
	}

	/**
	 * Return true if, in the case of a change to the file associated with
	 * this frame, the frame could be kept.
	 */
	public boolean isFileAlterPreserved()
	{
		return !discardOnFileAlter;
	}

	/**
	 * Return true if the frame is marked read only.
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Return true if the frame's data is unsynchronised.
	 * <br>
	 * Always returns false for versions before 2.4
	 */
	public boolean isUnsynchronised()
	{
		return unsynchronised;
	}

	/**
	 * Return true if the frame's data is compressed.
	 */
	public boolean isCompressed()
	{
		return compressed;
	}

	/**
	 * If the frame is a member of a group, getGroupId() will return
	 * the group's symbol, otherwise null is returned.
	 *
	 * @return The frame's group symbol, or null if the frame is not a member of any group.
	 */
	public Byte getGroupId()
	{
		return groupId;
	}

	/**
	 * If the frame is encrypted, getEncryptionMethod() will return
	 * the encryption method as a byte value, otherwise null is returned.
	 */
	public Byte getEncryptionMethod()
	{
		return encryptionMethod;
	}

	/**
	 *  Return an integer indicating the number of bytes that this frame
	 * occupies when serialized with toBytes().
	 */
	public int getSize()
	{
		// For example, a v4 frame with a group id and 20 data bytes is 10 + 1 + 20 = 31 bytes.
		int size = (version == 2)? 6 : 10;
		if (dataLength != null) size += 4;
		if (groupId != null) size += 1;
		if (encryptionMethod != null) size += 1;
		size += data.length;
		return size;
	}

	/**
	 * Return the frame's data with unsynchronisation and compression removed.
	 * Encrypted frames are not understood.
	 */
	public byte[] getDecodedData() throws Mp3TagException, Id3DecodeException
	{
		// A null originalData means not yet decoded; frames read from a stream start this way. The
		// result is cached, but an encrypted frame throws on every call.
		if (originalData == null)   // decoded on first call
		{
			if (encryptionMethod != null)
				throw new Mp3TagException(13);
			originalData = data;
			// first remove unsynchronisation, then decompress
			if (unsynchronised)
			{
				byte[] d = Id3File.decodeUnsynchronisation(originalData);
				// A null result leaves the bytes as they were.
				if	(d != null) originalData = d;
			}
			if (compressed)
			{
				// -1 when no data length was read, so the inflated size is not bounded.
				originalData = Id3Frame.inflate(originalData, (dataLength == null) ? -1 : dataLength.intValue());
			}
		}
		return originalData;
	}

	/**
	 * Converts this frame, header included, to a byte array.
	 */
	public byte[] toBytes()
	{
		int len = getSize();
		byte[] buf = new byte[len];
		int headerLen;
		int idLen;

		if(version==2)
		{
			idLen = 3;
			headerLen = 6;
		}
		else
		{
			idLen = 4;
			headerLen = 10;
		}  
		for(int i=0;i<idLen;i++)
		{
			// frameId must have at least idLen chars. Each char keeps only its low 8 bits.
			buf[i]=(byte)frameId.charAt(i);
		}
		// The size field counts everything after the header. For example, len 31 with a 10-byte
		// header writes 21, synchsafe only for v4.
		byte[] size=LongCodec.encodeLongWithBits(len-headerLen, idLen, (version==4));
		System.arraycopy(size, 0, buf, idLen, idLen);

		int pos=headerLen;

		if (version > 2)
		{
			int index = version - 3;
			byte temp=0;
			// For v2.3 the unsynchronisation and data-length masks are 0, so those flags are not
			// written.
			if (discardOnTagAlter)   temp |= Id3Frame.TAG_ALTER_MASKS[index];
			if (discardOnFileAlter)  temp |= Id3Frame.FILE_ALTER_MASKS[index];
			if (readOnly)  temp |= Id3Frame.READ_ONLY_MASKS[index];
			buf[8] = temp;
			temp = 0;
			if (compressed) temp |= Id3Frame.COMPRESSION_MASKS[index];
			if (groupId != null)  temp |= Id3Frame.GROUP_ID_MASKS[index];
			if (encryptionMethod != null) temp |= Id3Frame.ENCRYPTION_MASKS[index];
			if (unsynchronised) temp |= Id3Frame.UNSYNCHRONISATION_MASKS[index];
			if (dataLength != null) temp |= Id3Frame.DATA_LENGTH_MASKS[index];
			buf[9] = temp;
			switch (version)
			{
			case 3:
				if (dataLength != null)
				{
					System.arraycopy(LongCodec.encodeLong(dataLength.intValue(), 4), 0, buf, pos, 4);
					pos+=4;
				}
				if (encryptionMethod != null)
				{
					buf[pos]=encryptionMethod;
					pos++;
				}
				if (groupId != null)
				{
					buf[pos]=groupId;
					pos++;
				}
				break;
			case 4:
				if (groupId != null)
				{
					buf[pos]=groupId;
					pos++;
				}
				if (encryptionMethod != null)
				{
					buf[pos]=encryptionMethod;
					pos++;
				}

				if (dataLength != null)
				{
					System.arraycopy(LongCodec.encodeLongWithBits(dataLength.intValue(), 4, true), 0, buf, pos, 4);
					pos+=4;
				}
				break;
			}
		}
		// Data is written as stored, still compressed or unsynchronised.
		System.arraycopy(data, 0, buf, pos, data.length);
		return buf;
	}

	/**
	 * Return true if the other frame has the same id, flags and data.
	 */
	public boolean equals(Object obj)
	{
		// Version, unsynchronised and dataLength are not compared.
		if (this == obj) return true;
		if (!(obj instanceof Id3Frame)) return false;
		Id3Frame tag = (Id3Frame) obj;
		if (! (
			frameId.equals(tag.frameId)
			&& discardOnTagAlter == tag.discardOnTagAlter
			&& discardOnFileAlter == tag.discardOnFileAlter
			&& readOnly == tag.readOnly
			&& compressed == tag.compressed
			&& (groupId == null ? tag.groupId == null : groupId.equals(tag.groupId))
			&& (encryptionMethod == null ? tag.encryptionMethod == null : encryptionMethod.equals(tag.encryptionMethod))
			&& ((data != null) || (tag.data == null))
			&& ((data == null) || (tag.data != null))
			&& data.length == tag.data.length))
			return false;    // if we have any non-null difference, return immediately
		if (data == null && tag.data == null) return true;   // both without data

		boolean result = true;
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] != tag.data[i])
			{
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Inflates in 1024-byte steps. It fails on corrupt input, on a step with no output before the
	 * stream ends, or when a positive dataLength is exceeded. For example, dataLength 100 with 150
	 * inflated bytes throws.
	 */
	private static byte[] inflate(byte[] buf, int dataLength) throws Id3DecodeException
	{
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream byteOut;
		if (dataLength > 0) byteOut = new ByteArrayOutputStream(dataLength);
		else byteOut = new ByteArrayOutputStream(1024);
		Inflater inflater = new Inflater();
		inflater.setInput(buf);
		try
		{
			int decompressedRecordSize;
			do
			{
				decompressedRecordSize = inflater.inflate(buffer);
				// Zero output before finished means truncated input or a needed dictionary.
				// Without this check the loop would never end.
				if (decompressedRecordSize <= 0)
				{
					throw new Id3DecodeException();
				}
				if (dataLength > 0 && byteOut.size() + decompressedRecordSize > dataLength)
				{
					throw new Id3DecodeException();
				}
				byteOut.write(buffer, 0, decompressedRecordSize);
			} while (!inflater.finished());
		}
		catch (DataFormatException e)
		{
			throw new Id3DecodeException();
		}
		finally
		{
			// Releases the inflater's native memory on every path.
			inflater.end();
		}
		return byteOut.toByteArray();
	}

}
