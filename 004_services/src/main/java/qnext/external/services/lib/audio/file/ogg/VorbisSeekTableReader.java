/*
 * Maps scaled granule positions to the byte offsets where their Ogg pages start, reading each
 * 27-byte page header through this source and letting OggPageHeader pull the segment table. The
 * file is moved page by page with getPageSize, and only selected pages enter the table.
 */
package qnext.external.services.lib.audio.file.ogg;

import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.audio.file.AudioKeys;

public class VorbisSeekTableReader extends RandomAccessFileSource
{
	private OggPageHeader page;

	private static final String MIN_BITRATE_KEY = "ogg.bitrate.min.bps";
	private static final String MAX_BITRATE_KEY = "ogg.bitrate.max.bps";
	private static final String NOMINAL_BITRATE_KEY = "ogg.bitrate.nominal.bps";

	private static int PAGE_HEADER_SIZE = 27;

	/**
	 * Byte offset of the page being read: the sum of getPageSize over all earlier pages, starting
	 * at 0.
	 */
	private int streamBytes;
	private long position;
	private Hashtable seekTable;

	/**
	 * Static, so every instance shares it; extractSeekTable sets it before each build.
	 */
	private static int sampleRate;
	private long sizeBytes;

	// stream seek index info
	static final int INTERVAL_BYTES = 500;
	static final int INTERVAL_MS = 1000;

	private long durationMs;

	public VorbisSeekTableReader()
	{
	}// constructor

	public VorbisSeekTableReader(RandomAccessFile f, long sizeBytes, long durationMs)
	{
		super(f);
		seekTable = new Hashtable();
		this.sizeBytes = sizeBytes;
		this.durationMs = durationMs;
	}// constructor

	boolean readPage()
	{
		byte[] header = new byte[PAGE_HEADER_SIZE];
		boolean parseResult;
		int bytesRead = read(header, 0, header.length);

		if (bytesRead == -1)
			return false;

		page = new OggPageHeader(header, this);
		parseResult = page.parseHeader();

		position = page.getGranulePosition();

		// Example: granule 88200 at rate 44100 gives 2000000; a rate of 0 or less leaves the raw
		// granule.
		if (0 < sampleRate)
			position = position * 1000000 / sampleRate;

		if (0 == position)
			seekTable.put(new Long(0), new Long(0));
		else
			seekTable.put(new Long(position), new Long(streamBytes));

		streamBytes += page.getPageSize();

		return (parseResult && bytesRead > -1);
	}// readPage

	Map buildSeekTable()
	{
		boolean parseResult;
		boolean addEntry;
		int i = 0;
		int t = 0;
		int lastPosition = 0;
		boolean byBytes = false;

		// Example: 400,000 bytes gives 800, under 1000, so thresholds are used; 180,000 ms of a
		// larger file gives t = 180, keeping every 180th page.
		if (INTERVAL_MS > (int) (sizeBytes / INTERVAL_BYTES)) // short files
			byBytes = true;
		else
			t = (int) (durationMs / (float) INTERVAL_MS);// quantinization by amount of MS

		byte[] header = new byte[PAGE_HEADER_SIZE];

		i = 0;
		int bytesRead = 0;

		while (true)
		{
			addEntry = false;
			try
			{
				bytesRead = read(header, 0, header.length);

				// At end of file streamBytes is the offset past the last page, so the closing
				// entry maps the last position there.
				if (bytesRead == -1)
				{
					// add last entry in seektable
					seekTable.put(new Long(position), new Long(streamBytes));
					break;
				}

				page = new OggPageHeader(header, this);
				parseResult = page.parseHeader();

				position = page.getGranulePosition();

				if (0 < sampleRate)
					position = position * 1000000 / sampleRate;

				if (0 >= i)
				{ // first time through
					addEntry = true; // always add first position
					lastPosition++;
				}
				else if (byBytes)
				{
					// For a non-negative position the remainder differs only once position reaches
					// 500 * lastPosition; with lastPosition 2, 1200 passes and the threshold
					// becomes 1500.
					if (position % (INTERVAL_BYTES * (lastPosition)) != position)
					{
						addEntry = true;
						lastPosition++;
					}
				}
				else
				{
					if (0 == i % t)
						addEntry = true;
				}

				if (addEntry)
					seekTable.put(new Long(position), new Long(streamBytes));

				streamBytes += page.getPageSize();

				// A failed parse ends the walk; the closing entry then uses the offset after this
				// page.
				if (!(parseResult && bytesRead > -1))
				{

					if (!addEntry)
						seekTable.put(new Long(position), new Long(streamBytes));// add last entry in seektable

					break;
				}
				else
				{
					// parseHeader consumed only the header and segment table, so the file is moved
					// to the next page start.
					seek(streamBytes);
				}
			}
			catch (Exception e)
			{
				Debug.log("Exception during extracting vorbis seek info");
			}// try
			i++;
		}// while

		return seekTable;
	}// buildSeekTable

	public static void copyBitrateTags(Map meta, Map commentTags)
	{
		Integer v;

		// check to see if we have bitrate info
		if (null != (v = (Integer) commentTags.get(MAX_BITRATE_KEY)))
			meta.put(AudioKeys.KEY_MAX_BITRATE, new Long(v.longValue()));

		if (null != (v = (Integer) commentTags.get(NOMINAL_BITRATE_KEY)))
			meta.put(AudioKeys.KEY_NOMINAL_BITRATE, new Long(v.longValue()));

		if (null != (v = (Integer) commentTags.get(MIN_BITRATE_KEY)))
			meta.put(AudioKeys.KEY_MIN_BITRATE, new Long(v.longValue()));

	}// copyBitrateTags

	public static long probeLength(RandomAccessFile rawr)
	{
		return 0;
	}// probeLength

	public static Map extractSeekTable(RandomAccessFile rawr, int sampleRate, long sizeBytes, long durationMs)
	{
		VorbisSeekTableReader.sampleRate = sampleRate;
		VorbisSeekTableReader r = new VorbisSeekTableReader(rawr, sizeBytes, durationMs);
		return r.buildSeekTable();
	}
}// class VorbisSeekTableReader
