package qnext.external.services.lib.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.audio.file.ogg.OggPageHeader;
import qnext.external.services.lib.audio.file.ogg.OggPageSource;
import qnext.external.services.lib.audio.provider.AudioReaders;

/** Primary class for ogg streaming functionality. */
public class OggAudioStream implements OggPageSource
{
	private static final int UNSET = -1;
	private AudioInputStream sourceStream = null;
	private AudioInputStream decodedStream = null;

	private static final int OGG_HEADER_SIZE = 27;
	private ByteArrayOutputStream pageBuffer = new ByteArrayOutputStream (8192);
	private long granulePos = 0, lastGranule = 0;
	private int bytesTotal = 0;
	private int bytesRead = 0;

	private SortedMap pages = null;
	private int quality = 45;
	private float sampleRate;
	private int pageCount;
	private boolean endOfStream = false;

	/** Return the Quality or Alt Bit Rate */
	public int getQuality ()
	{
		return quality;
	}

	/** Return the Time */
	public long getTime ()
	{
		return AudioTimeConverter.ratioMicros (lastGranule, (int)sampleRate);
	}

	/** Get the Page Count */
	public int getPageCount ()
	{
		return pageCount;
	}

	/** Get the Sample Rate, for timing */
	public float getSampleRate ()
	{
		return sampleRate;
	}

	/** Constructor
	 * @param f The file to be converted
	 * @param q The quality
	 */
	public OggAudioStream (final File f, final int q)
			throws IOException, UnsupportedAudioFileException
	{
			quality = q;
			sourceStream = AudioReaders.getInstance().getAudioInputStream (f);

			decodedStream = AudioConverter.convert (sourceStream,
					AudioConverter.VORBIS_ENCODING, quality, UNSET,
					UNSET, UNSET, UNSET);
			sampleRate = decodedStream.getFormat().getSampleRate ();
			pages = new TreeMap ();
			readHeader ();
	}

	/** Read the header */
	private void readHeader() throws UnsupportedAudioFileException, IOException
	{
		if (!readPage ())
		{
			throw new UnsupportedAudioFileException ();
		}
		discardPageRest ();

		if (!readPage ())
		{
			throw new IOException ("Incorrect Oggs header");
		}
		discardPageRest ();

		// first page contains headers
		final Long granule = new Long (granulePos);
		pages.put (granule, pageBuffer.toByteArray ());
		pageBuffer.reset ();

	}

	private synchronized boolean readPage ()
	{
			byte[] buffer = new byte[OGG_HEADER_SIZE];
			final int result = readInto (buffer, 0, buffer.length);

			if (result == UNSET)
			{
				return false;
			}

			final OggPageHeader page = new OggPageHeader(buffer, this);
			final boolean swaps = page.parseHeader ();
			granulePos = page.getGranulePosition ();
			bytesTotal += page.getPageSize ();

			// A page counts only if its header is valid. The granule and length are taken from the
			// header even when it is not valid.
			return swaps && result > UNSET;
	}

	/** Reads a requested range from the stream. In case the
	 * requested limits cannot be matched with buffered data, this method tries
	 * to get relevant data and therefore may return null even though there is
	 * more data to come.
	 * @param from long Start in microseconds
	 * @param to long End in microseconds
	 * @return byte[] Byte array of audio data
	 * @throws IOException If exception occurs
	 * @throws UnsupportedAudioFileException Unsupported file format
	 */
	public synchronized byte[] readRange (long from, long to)
		throws IOException, UnsupportedAudioFileException
	{
		if (pages == null)
		{
			return null; // Stream closed
		}

		// Microsecond bounds are turned into granule units at the stream's sample rate. A start of
		// 1 or less becomes granule 1, so the header page at granule 0 is never part of a ranged
		// read. A negative end means no limit.
		from = (from > 1) ? AudioTimeConverter.scaleMicros (from, (int) sampleRate) : 1;
		to = (to < 0) ? Long.MAX_VALUE : AudioTimeConverter.scaleMicros (to, (int) sampleRate);

		// Store pages in memory till the caller reads them
		while (to > granulePos && !endOfStream && readPage ())
		{
			discardPageRest ();
			final Long curGranulePos = new Long (granulePos);
			pages.put (curGranulePos, pageBuffer.toByteArray ());
			pageBuffer.reset ();
		}
		return extractPages (from, to);
	}

	/** Get the next few oggs 'pages', which are
	 * subsets of this ogg container.
	 * @param from The start granule position of requested data
	 * @param to The end granule position of the requested data
	 * @throws IOException If exception
	 * @return The next several oggs pages
	 */
	private byte[] extractPages(final long from, final long to) throws IOException
	{
		byte[] b = null;

		pageCount = 0;
		if (to == 0)
		{
			// A request ending at 0 returns only the page stored under granule 0. This is the
			// header page if its granule position was 0; once removed, a second such call returns
			// null.
			b = (byte[]) pages.remove (new Long (0));
			pageCount = 1;
			return b;
		}
		boolean useTail = false;
		// subMap excludes the end key, so a page whose granule equals `to` is not returned in this
		// call. An empty range falls back to the first page at or after `from`, and only that page
		// is returned.
		SortedMap pageRange = pages.subMap (new Long (from), new Long (to));
		if (pageRange.isEmpty ())
		{
			useTail = true;
			pageRange = pages.tailMap (new Long (from));
			if (pageRange.isEmpty ())
			{
				return null; //no data read yet
			}
		}

		if (pageRange.size () == 1 || useTail)
		{
			Long idx = (Long) pageRange.firstKey ();
			b = (byte[]) pageRange.remove (idx);
			lastGranule = idx.longValue ();
			pageCount = 1;
		}
		else
		{
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream (4200);
			final Iterator itr = pageRange.keySet ().iterator ();
			final Long[] idx = new Long[pageRange.size ()];
			int count = 0;

			// Store result and keys
			while (itr.hasNext ())
			{
				final Long curIdx = (Long) itr.next ();
				b = (byte[]) pageRange.get (curIdx);
				idx[count++] = curIdx;
				lastGranule = curIdx.longValue ();
				pageCount++;
				outStream.write (b);
			}

			// Remove buffered pages
			for (int i = 0; i < idx.length; i++)
			{
				pages.remove (idx[i]);
			}
			b = outStream.toByteArray ();
		}
		return b;
	}

	/** Read from the stream.
	 * @param audioBuffer The byte array to read audio input into
	 * @return The number of audio bytes read. -1 means we've reached the end
	 */
	public int read (final byte[] audioBuffer)
	{
		return readInto (audioBuffer, 0, audioBuffer.length);
	}

	/** @param buffer Buffer to read into
	 * @param offset Offset
	 * @param length Length to read
	 * @return The number of audio bytes read. -1 means we've reached the end
	 */
	public synchronized int readInto (byte[] buffer, final int offset, final int length)
	{
		int result = 0;

		if (endOfStream || decodedStream == null)
		{
			return UNSET;
		}

		try
		{
			result = decodedStream.read (buffer);
		}
		catch (final IOException e)
		{
			return UNSET;
		}
		catch (final Throwable e)
		{
			Debug.printMessage (e.toString (), Debug.ErrorLevel.WARNING, true);

		}

		// A read of zero bytes is treated like end of stream. Once it happens, both streams are
		// closed and every later readInto returns -1.
		if (result > 0)
		{
			bytesRead += result;
			pageBuffer.write (buffer, 0, result);
		}
		else // Finished
		{
			endOfStream = true;
			closeStreams ();
		}
		return result;
	}

	/** Discard the balance of data in the buffer. */
	private void discardPageRest()
	{
			// bytesTotal sums page lengths from every header read, and bytesRead counts every
			// decoded byte. The difference is what is left of the current page, and reading it
			// fills pageBuffer up to the page end.
			while (bytesTotal > bytesRead)
			{
				byte[] b = new byte[bytesTotal - bytesRead];
				if (read (b) <= 0)
				{
					break;
				}
			}
	}

	/** Attempt to close the inputstream. */
	private void closeStreams()
	{
			try
			{
				if (decodedStream != null)
				{
					decodedStream.close ();
				}
				if (sourceStream != null)
				{
					sourceStream.close ();
				}
			}
			catch (IOException ioe)
			{
				Debug.logException (ioe);
			}
			decodedStream = null;
			sourceStream = null;
	}

	/** Calls closeStreams and nullifies all objects. */
	public synchronized void close ()
	{
			closeStreams ();
			pageBuffer = null;
			// After close, readRange returns null. Calling close a second time throws because
			// pages is already null.
			pages.clear ();
			pages = null;
	}
}
