/*
 * Holds a seek table as two parallel arrays of times and byte offsets sorted by time, built from a
 * time-to-offset map or read from a stream holding an int count followed by time/offset long
 * pairs. getIndexByTime binary-searches the times for the chunk that starts at or before a given
 * time, and the chunk accessors return -1 outside the valid range. Reading also accepts an
 * optional trailer carrying the duration, which setDuration can supply as well; destroy drops both
 * arrays on its first call only.
 */
package qnext.external.services.lib.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class KSeekInfo implements ByteStreamable, Serializable, Destroyable {

	// fields

	private long[] times, offsets;
	private int chunkCount;
	private long duration;
	private static final HashedKey nullContext = null;

	/**
	 * Marker that must come before the duration long in the optional stream trailer.
	 */
	private static final int MAGIC_VALUE = 0xBBDDDDBB;

	/**
	 * Caps the initial array size when reading, so a large count in the stream is not allocated in
	 * full before that many pairs have actually been read.
	 */
	private static final int INITIAL_CHUNK_CAPACITY = 1024;

	private int destroyState = 0;

	public KSeekInfo() {
		super();
	}

	public KSeekInfo(Map seekInfo) {
		super();

		if (null == seekInfo) {
			Debug.printMessage(
				"In KSeekInfo constructor null argument is passed",
				Debug.ErrorLevel.WARNING,
				false);
			return;
		}

		// The TreeSet orders the Long keys ascending, which getIndexByTime relies on; the passed
		// map is cleared afterwards, so callers cannot reuse it.
		SortedSet sortedSeekInfo = new TreeSet(seekInfo.keySet());

		chunkCount = sortedSeekInfo.size();
		times = new long[chunkCount];
		offsets = new long[chunkCount];

		int currentIndex = 0;
		for (Iterator iter = sortedSeekInfo.iterator(); iter.hasNext();) {

			final Long time = (Long) iter.next();

			times[currentIndex] = time.longValue();
			offsets[currentIndex] = ((Long) seekInfo.get(time)).longValue();

			currentIndex++;
		}

		sortedSeekInfo.clear();

		seekInfo.clear();

	}

	public long getOffsetByChunkNumber(int chunk) {
		if (null != offsets) {
			if ((chunk >= 0) && (chunk < offsets.length)) {
				return offsets[chunk];
			}
		}
		return -1;
	}

	public long getTimeByChunkNumber(int chunk) {
		if (null != times) {
			if ((chunk >= 0) && (chunk < chunkCount)) {
				return times[chunk];
			}
		}
		return -1;
	}

	/** 
	 * This method returns number of chunk by time 
	 */
	public int getIndexByTime(long time) {
		if (null == this.times) {
			return -1;
		}

		if (chunkCount > 1) {
			long firstTimeMarker = times[0];
			long lastTimeMarker = times[chunkCount -1];

			// Times outside the first and last markers give -1. Example with times 0,10,20,30 and
			// time 15: the middle entry 20 is above 15, so right becomes 2 and middle 1; 10 ≤ 15 ≤
			// 20, so left becomes 1; right-left is then 1 and 1 is returned. A time equal to the
			// last marker returns chunkCount-2.
			if (time < firstTimeMarker || time > lastTimeMarker){
				return -1;			
			}			
			
			int left = 0;
			int right = chunkCount -1;
			int middle = chunkCount / 2;
			
			while(right - left != 1){				
				final long middleTime = times[middle];
				final long rightTime = times[right];

				if(time < middleTime || time > rightTime){
					right = middle;
					middle = right - (right - left) / 2;
				}else{
					left = middle;
					middle = left + (right - left) / 2;
				}
			}
			
			return left;
		}else{
			// With one chunk, or with none once times is set, index 0 is returned without any
			// range check.
			return 0;
		}
	}

	public int getSize() {
		return chunkCount;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	// implementation of ByteStreamable interface

	public void fromByteStream(DataReader in) throws IOException {
		int count;
		try {
			count = in.readInt();
		} catch (IOException e) {
			return;
		}

		if (count < 0) {
			throw new IOException("Invalid chunk count: " + count);
		}

		long[] readTimes = new long[Math.min(count, INITIAL_CHUNK_CAPACITY)];
		long[] readOffsets = new long[readTimes.length];

		for ( int iter = 0; iter < count; iter++ ) {
			if (iter == readTimes.length) {
				// Capacity doubles but never exceeds count, so a count of 3000 grows through 1024,
				// 2048 and then 3000.
				int newLength = (int) Math.min((long) count, Math.max(1L, readTimes.length * 2L));
				readTimes = resize(readTimes, newLength);
				readOffsets = resize(readOffsets, newLength);
			}
			readTimes[iter] = in.readLong();
			readOffsets[iter] = in.readLong();
		}

		this.chunkCount = count;
		this.times = readTimes;
		this.offsets = readOffsets;

		// optional trailer: marker value followed by the duration
		try{
			// The position is marked before the trailer so that a missing or foreign value can be
			// pushed back for whatever reads the stream next.
			in.markPosition();
			int i = in.readInt();
			if (MAGIC_VALUE == i){
				this.duration = in.readLong();				
			}else{
				in.reset();
			}
		}catch(Throwable t){
			in.reset();
		}
		
	}

	private static long[] resize(long[] array, int length) {
		long[] result = new long[length];
		System.arraycopy(array, 0, result, 0, Math.min(array.length, length));
		return result;
	}

	public void toByteStream(DataOutputStream dos) throws IOException {
		if (null == this.times) {
			return;
		}

		// writing
		dos.writeInt(this.times.length);
		for ( int iter = 0; iter < times.length; iter++ ) {
			dos.writeLong(times[iter]);
			dos.writeLong(offsets[iter]);
		}
	}

	// implementation of Destroyable interface
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		times = null;
		offsets = null;
	}
}
