package qnext.external.services.lib.audio.file.ogg.tag;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.lib.audio.file.ogg.ByteSource;
import qnext.external.services.lib.audio.file.ogg.OggPageHeader;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.data.checksum.Checksum;
import qnext.external.services.lib.data.codec.LongCodec;
import qnext.external.services.lib.io.file.FileOps;

/*
 *  Edits the Vorbis comment tags of an Ogg file. The comment page is rebuilt
 *  into a temporary file together with the rest of the original bytes; the
 *  temporary file then replaces the original.
 */


public class OggTagWriter implements ByteSource
{
	private Map comments = null;
	private File file = null;
	private RandomAccessFile raf = null;

	// length of the vendor string
	private int vendorLength;

	// vendor string from vorbis header
	private byte[] vendorBytes;

	// file position of the comment page
	private long commentStart = 0;
	
	// size of the comment page
	private long commentPageSize = 0;

	// file position right after the comment packet
	private long audioStart = 0;

	// segment table entries that follow the comment packet
	private byte[] extraBytes = null;

	// Default Vorbis tags for writing 

	private static final String TITLE_FIELD = "TITLE";
	private static final String ARTIST_FIELD = "ARTIST";
	private static final String ALBUM_FIELD = "ALBUM";
	private static final String GENRE_FIELD = "GENRE";

	private static Map keyMap = null;

	// Map public keys(ByteArray tags) to private keys(vorbis tag names)
	static
	{
		// Only these four public keys can be written by updateTags.
		keyMap = new HashMap();

		TagKeys tk = TagKeys.getInstance();
		keyMap.put(tk.titleKey, TITLE_FIELD);
		keyMap.put(tk.authorKey, ARTIST_FIELD);
		keyMap.put(tk.albumKey, ALBUM_FIELD);
		keyMap.put(tk.genreKey, GENRE_FIELD);
	}

	/**
	 * The file stays open read-write until updateTags writes it.
	 */
	public OggTagWriter(File f) throws OggTagException
	{
		if (f == null)
			throw new IllegalArgumentException("File is null");

		file = f;

		// reads the identification and comment headers
		open(f);
	}

	// throw execption here so we can see failed tag state
	private void open(File f) throws OggTagException
	{
		try
		{
			// Mode "rw" also throws FileNotFoundException when the file cannot be created or
			// opened; this is reported as ACCESS_DENIED.
			raf = new RandomAccessFile(f, "rw");
		}
		catch (FileNotFoundException e)
		{
			throw new OggTagException(OggTagException.ACCESS_DENIED);
		}

		byte[] pageHeaderBuffer = new byte[27];
		if (read(pageHeaderBuffer, 0, pageHeaderBuffer.length) == -1)
			throw new OggTagException(OggTagException.FILE_CORRUPT);
		OggPageHeader audioHeader = new OggPageHeader(pageHeaderBuffer, this);

		// look for the vorbis header
		if (!audioHeader.parseHeader())
			throw new OggTagException(OggTagException.FILE_CORRUPT);
		//confirm

	    byte [] magic = new byte[7];
	    
		try
		{
			// The identification packet starts with type byte 1 followed by "vorbis".
			read(magic, 0, magic.length);
		    if(magic[0] != 1 ||
		       magic[1] != 'v' ||
		       magic[2] != 'o' ||
		       magic[3] != 'r' ||
		       magic[4] != 'b' ||
		       magic[5] != 'i' ||
		       magic[6] != 's')
		    {
		    	throw new OggTagException(OggTagException.FILE_CORRUPT);
		    }
		    
			// scan to end of header
			
			 raf.seek(audioHeader.getPageSize());
			
			commentStart = raf.getFilePointer();

			// read the comment header
			pageHeaderBuffer = new byte[27];
			int read = read(pageHeaderBuffer, 0, pageHeaderBuffer.length);

			if (read == -1)
				throw new OggTagException(OggTagException.FILE_CORRUPT);

			OggPageHeader commentHdrPage = new OggPageHeader(pageHeaderBuffer, this);
			if (!commentHdrPage.parseHeader())
				throw new OggTagException(OggTagException.FILE_CORRUPT);
			// save the pagesize of the comment page
			this.commentPageSize = commentHdrPage.getPageSize();
			// p is the start of the comment packet, just after the segment table.
			long p = raf.getFilePointer();

		    //confirm

			read(magic, 0, magic.length);		    
		    // The comment packet has type byte 3.
		    if(magic[0] != 3 ||
		       magic[1] != 'v' ||
		       magic[2] != 'o' ||
		       magic[3] != 'r' ||
			       magic[4] != 'b' ||
			       magic[5] != 'i' ||
			       magic[6] != 's')
			{
		    	throw new OggTagException(OggTagException.FILE_CORRUPT);
			}
		    
			// read the user comments 
			readComments();

			// read comment header extra data and locate the position after the comment packet
			byte[] segmentTable = commentHdrPage.getSegmentTable();
			int pos = 0;
			int headerLength = 0;

			// Sum the full (255) segments of the comment packet until its last segment
			for (; pos < segmentTable.length && (segmentTable[pos] & 0xff) == 255; ++pos)
				headerLength += 255;
			if (pos >= segmentTable.length)
				throw new OggTagException(OggTagException.FILE_CORRUPT);
			headerLength += (segmentTable[pos] < 0 ? 256 + segmentTable[pos] : segmentTable[pos]);

			// Entries after the final segment belong to later packets on the same page. They are
			// copied unchanged into the rebuilt page.
			this.extraBytes = new byte[segmentTable.length - pos - 1];

			for (int i = 0; i < extraBytes.length; ++i)
			{
				this.extraBytes[i] = segmentTable[i + pos + 1];
			}

			// go back to end of comment header
			raf.seek(p);

			// skip rest of comment packet
			raf.skipBytes(headerLength);

			// store pointer
			audioStart = raf.getFilePointer();

		}
		catch (IOException e)
		{
			throw new OggTagException(OggTagException.FILE_CORRUPT);
		}
		return;
	}

	private void readComments() throws IOException
	{
		byte[] lenBytes = new byte[4];
		long p = raf.getFilePointer();
		String tmpStr, key, value;

		String[] tmpStrings;

		// read vendor string
		int read = read(lenBytes, 0, lenBytes.length);
		
		// Lengths are little-endian. Values above 2^31-1 come out negative and are rejected.
		this.vendorLength = ((lenBytes[0] & 0xff) | ((lenBytes[1] & 0xff) << 8) | ((lenBytes[2] & 0xff) << 16) | ((lenBytes[3] & 0xff) << 24)) & 0xFFFFFFFF;
		if (vendorLength < 0 || vendorLength > remainingBytes())
			throw new IOException("Invalid vendor length");
		// The 4-byte length prefix is kept so the vendor field can be written back verbatim.
		this.vendorBytes = new byte[vendorLength + 4];

		// copy the 4 byte len + vendor bytes
		raf.seek(p);
		read = read(vendorBytes, 0, vendorBytes.length);

		// read comment count
		read = read(lenBytes, 0, lenBytes.length);
		int len = (lenBytes[0] & 0xff) | ((lenBytes[1] & 0xff) << 8) | ((lenBytes[2] & 0xff) << 16) | ((lenBytes[3] & 0xff) << 24);

		// every comment carries at least its 4 byte length
		if (len < 0 || len > remainingBytes() / 4)
			throw new IOException("Invalid comment count");

		comments = new HashMap(len);

		// read in len number of comments
		for (int i = 0; i < len; ++i)
		{
			read = read(lenBytes, 0, lenBytes.length);
			int commentLen = (lenBytes[0] & 0xff) | ((lenBytes[1] & 0xff) << 8) | ((lenBytes[2] & 0xff) << 16) | ((lenBytes[3] & 0xff) << 24);
			if (commentLen < 0 || commentLen > remainingBytes())
				throw new IOException("Invalid comment length");
			byte[] strBuf = new byte[commentLen];
			read = read(strBuf, 0, strBuf.length);
			tmpStr = new String(strBuf, "UTF-8");

			// Splitting only at the first '=' lets values contain '='. Entries without '=' are
			// dropped. Keys are upper-cased, and for duplicate keys the last one wins.
			tmpStrings = tmpStr.split("=", 2);
			key = tmpStrings[0];
			tmpStr = key.toUpperCase();

			if (tmpStrings.length == 2)
			{
				value = tmpStrings[1];
				comments.put(tmpStr, value);
			}

		}
	}

	// number of bytes between the file pointer and the end of the file
	private long remainingBytes() throws IOException
	{
		// Never negative, even if the pointer is past the end.
		return Math.max(0, raf.length() - raf.getFilePointer());
	}

	// returns the byte array of an entire comment packet
	private byte[] buildCommentBlock() throws OggTagException
	{
		if (null == this.comments)
		{
			throw new OggTagException(OggTagException.FILE_CORRUPT);
		}

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buf = null;

		try
		{
			// write comment header tag
		    byte [] magic = new byte[7];
		    
			magic[0]=3;
			magic[1]='v';
			magic[2]='o';
			magic[3]='r';
			magic[4]='b';
			magic[5]='i';
			magic[6]='s';		
			byteStream.write(magic);
			
			if (null == this.vendorBytes)
			{
				String vendor = new String("Xiph.Org libVorbis I 20020717");
				buf = vendor.getBytes("UTF-8");
				byteStream.write(LongCodec.encodeLongFixed(buf.length, 4));
				byteStream.write(buf);
			}
			else
				byteStream.write(vendorBytes);

			// first write length of map
			int len = comments.size();
			byteStream.write(LongCodec.encodeLongFixed(len, 4));

			// for each item in the map create "key=value" byte[]
			for (Iterator it = this.comments.keySet().iterator(); it.hasNext();)
			{
				String tmpKey = (String) it.next();

				String val = (String) comments.get(tmpKey);

				buf = (tmpKey + "=" + val).getBytes("UTF-8");

				// write byte buffer length
				byteStream.write(LongCodec.encodeLongFixed(buf.length, 4));

				// write byte buffer
				byteStream.write(buf);
			}

			// encode framing bit
			byteStream.write(0x01);
		}

		catch (UnsupportedEncodingException use)
		{
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}

		return byteStream.toByteArray();
	}

	// calculate ogg packet size and set comment header values
	private byte[] buildPage() throws IOException, OggTagException
	{
		// seek to start of comment header
		raf.seek(this.commentStart);

		// read in the page header
		byte[] pageHdr = new byte[27];

		read(pageHdr, 0, pageHdr.length);

		// set checksum to zero
		pageHdr[22] = 0;
		pageHdr[23] = 0;
		pageHdr[24] = 0;
		pageHdr[25] = 0;

		byte[] commentPacket = buildCommentBlock();

		// set the number of segments in the page, includes header
		int segments = (commentPacket.length / 255) + 1;

		// set the segments + padding value
		pageHdr[26] = (byte) (segments + this.extraBytes.length);

		// write the page header
		ByteArrayOutputStream pageBaos = new ByteArrayOutputStream();
		pageBaos.write(pageHdr);

		// write the vorbis packet segment table, set all segments to full value
		for (int i = 1; i < segments; ++i)
			pageBaos.write(255);

		// write the last segment
		pageBaos.write(commentPacket.length % 255);

		// write extra bytes
		pageBaos.write(extraBytes);

		// write the comment data
		pageBaos.write(commentPacket);

		// seek to the end of the comment packet
		raf.seek(this.audioStart);

		// size of the rest of the comment page
		byte[] buf = new byte[(int) ((this.commentStart + this.commentPageSize) - this.audioStart)];

		// read in the rest of the comment page
		read(buf, 0, buf.length);
		pageBaos.write(buf);
		byte[] newPage = pageBaos.toByteArray();

		// set CRC
		int crc = Checksum.compute(newPage);
		// The CRC is stored little-endian in header bytes 22 to 25.
		newPage[22] = (byte) crc;
		newPage[23] = (byte) (crc >>> 8);
		newPage[24] = (byte) (crc >>> 16);
		newPage[25] = (byte) (crc >>> 24);

		return newPage;
	}

	/**
	 * Updates tags with new values. Default vorbis tags are (case-insensitive):
	 * TITLE, ARTIST, ALBUM and GENRE.
	 * @param writeTags - a key-value map
	 */

	public void updateTags(Map writeTags) throws OggTagException
	{
		if (null == writeTags)
			return;

		// iterate through the keyMap and replace or set tags values with ones in writeTags
		String key = null;
		Object value = null;
		String mappedKey = null;

		for (Iterator it = writeTags.keySet().iterator(); it.hasNext();)
		{
			key = (String) it.next();
			value = writeTags.get(key);
			mappedKey = (String) keyMap.get(key);

			if (null != mappedKey)
			{
				// tags not specified in keyMap(Vorbis xiph tag symbols) stay untouched.
				comments.remove(mappedKey);
				comments.put(mappedKey, value);
			}
		}

		this.writeFile();
	}

	private void writeFile() throws OggTagException
	{
		File temp = null;
		RandomAccessFile stream = null;

		try
		{
			temp = FileOps.createTempFile("OGG", this.file);
		}
		catch (IOException e)
		{
			throw new OggTagException(OggTagException.ACCESS_DENIED);
		}

		try
		{
			stream = new RandomAccessFile(temp, "rw");
		}
		catch (FileNotFoundException e)
		{
			throw new OggTagException(OggTagException.ACCESS_DENIED);
		}

		try
		{
			// reset file pointers
			stream.seek(0);
			raf.seek(0);

			// Everything before the comment page is held in memory.
			byte[] temp1 = new byte[(int) this.commentStart];

			// copy everything before the comment page
			read(temp1, 0, temp1.length);

			stream.write(temp1);

			// write new comment block
			byte[] page = buildPage();
			stream.write(page);

			// move pointer to the end of the original comment page
			raf.seek(this.commentStart + this.commentPageSize);

			byte[] buffer = new byte[20 * 1024];
			int count;

			// copy the remaining bytes to the temp file
			while (-1 != (count = raf.read(buffer, 0, buffer.length)))
			{
				stream.write(buffer, 0, count);
			}

			raf.close();
			stream.close();

			// delete old file 
			this.file.delete();

			if (!temp.renameTo(this.file))
			{
				copyFile(temp, this.file);
				temp.delete();
			}
		}
		catch (IOException e)
		{
			throw new OggTagException(OggTagException.FILE_CORRUPT);
		}

		finally
		{
			// Closing again covers early failures; closing an already closed RandomAccessFile does
			// nothing.
			try
			{
				raf.close();
				stream.close();
			}
			catch (IOException e)
			{
			}
		}

	}// writeFile

	private static void copyFile(File from, File to) throws IOException
	{
		RandomAccessFile in = new RandomAccessFile(from, "r");
		try
		{
			RandomAccessFile out = new RandomAccessFile(to, "rw");
			try
			{
				// Truncating first means a longer old file leaves no trailing bytes.
				out.setLength(0);
				byte[] buffer = new byte[20 * 1024];
				int count;
				while (-1 != (count = in.read(buffer, 0, buffer.length)))
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Returns -1 at end of file. Any other error is printed and also returns -1.
	 */
	public int read(byte[] b, int offset, int len)
	{
		int bytes = -1;

		try
		{
			bytes = raf.read(b, offset, len);
		}
		catch (Exception e)
		{
			if (e instanceof EOFException)
			{
				return -1;
			}
			else
				e.printStackTrace();
		}

		return bytes;
	}

}// class OggTagWriter
