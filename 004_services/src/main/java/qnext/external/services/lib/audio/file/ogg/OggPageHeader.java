package qnext.external.services.lib.audio.file.ogg;

public class OggPageHeader extends OggPacketReader
{
	private int pageSize;
	private int headerSize;
	private int segmentCount;			// number of segments in the page
	private byte[] segmentTable;		// length is segmentCount
	private int version;
	private int headerType;
	private long granulePosition;
	private int serialNumber;
	private int sequenceNumber;
	private int checksum;


	public OggPageHeader(byte[] b, ByteSource s)
	{
		super(b, s);
	}

	@Override
	public boolean parseHeader()
	{
		// Parses the 27 fixed header bytes from the buffer, then reads the segment table from the
		// source. This leaves the source positioned at the page body.
		boolean validPage = false;		
		int bytesRead;
		byte[] sync = new byte[4];
	 		
		// Past the end of the buffer these bytes read as 0xff, so a short buffer fails the magic
		// check.
		bits.readBytes(sync, sync.length);
				
		// see if it is a valid page header (magic string "OggS")
		if (sync[0] == 'O' && sync[1] == 'g' && sync[2] == 'g' && sync[3] == 'S')
		{
			validPage = true;
		}
		else
		{
			return false;
		}

		//get the page version
		version = bits.readBits(8);

		//get the header type (int)
		headerType = bits.readBits(8);

		//get the granule position (long) - 64 bits little-endian
		long g1 = (long)bits.readBits(8);
		long g2 = (long)bits.readBits(8);
		long g3 = (long)bits.readBits(8);
		long g4 = (long)bits.readBits(8);
		long g5 = (long)bits.readBits(8);
		long g6 = (long)bits.readBits(8);
		long g7 = (long)bits.readBits(8);
		long g8 = (long)bits.readBits(8);
		// The value is little-endian, so g1 is the least significant byte.
		granulePosition = (g8<<56) | (g7<<48) | (g6<<40) | (g5 << 32)
		                  | (g4 << 24) | (g3 << 16) | (g2 << 8) | g1;

		//get the serial number (int)
		serialNumber = bits.readBits(32);

		//get the sequence number (int)
		sequenceNumber = bits.readBits(32);

		//get the checksum (int)
		checksum = bits.readBits(32);

		//get the number of segments in the page
		segmentCount = bits.readBits(8);
		// For example, 3 segments give a header of 27 + 3 = 30 bytes.
		headerSize = 27 + segmentCount;

		//each byte in the segment table has a value from 0-255 saying how long a packet is
		// a 255 indicates the packet continues in the next segment
		// segmentCount elements
		segmentTable = new byte[segmentCount];

		int segmentTableLength;
		// A short read is not detected here; only -1 ends parsing.
		bytesRead = source.read(segmentTable, 0, segmentCount);
		// most likely end of stream
		if (-1 == bytesRead) return false;

		// Get page size
		int seg;
		segmentTableLength = segmentTable.length;

		int bodySize=0;
		for (int i = 0; i < segmentTableLength; i++)
		{	
			// Java bytes are signed, so 256 is added to get 0..255; (byte)0xff, which is -1,
			// becomes 255.
			if (segmentTable[i] < 0)
				seg = segmentTable[i] + 256;
			else
				seg = segmentTable[i];
			bodySize = bodySize + seg;
		}

		// For example, segments 255, 255 and 10 give a body of 520 and a page size of 30 + 520 =
		// 550.
		pageSize = headerSize + bodySize;
		
		return validPage;
	}

	public int getPageSize()
	{
		return pageSize;
	}
	
	public int getHeaderSize()
	{
		return headerSize;
	}
	
	public int getSegmentCount()
	{
		return segmentCount;
	}

	public byte[] getSegmentTable()
	{
		return segmentTable;
	}

	public long getGranulePosition()
	{
		return granulePosition;
	}

	public int getVersion()
	{
		return version;
	}

	public int getHeaderType()
	{
		return headerType;
	}

	public int getSerialNumber()
	{
		return serialNumber;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public int getChecksum()
	{
		return checksum;
	}
}
