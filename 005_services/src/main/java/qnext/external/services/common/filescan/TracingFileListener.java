package qnext.external.services.common.filescan;

import com.qnext.filescan.BackgroundFileAdapter;
import com.qnext.filescan.FileEntry;

import java.io.PrintStream;

import qnext.external.services.lib.external.util.DateFormatter;
import qnext.external.services.logging.DebugLog;

public class TracingFileListener extends BackgroundFileAdapter
{
	/**
	 * Read once when the class loads. At 0 nothing is written; 1 adds scan start and end with
	 * memory state; 2 adds each file event and path lengths; 3 adds directory sets.
	 */
	private static final int traceLevel = DebugLog.getIntProperty("TraceBackgrScanLevel", 0);
	private static final boolean ENABLED = true;

	/** Internal codes for the event type. */
	public static final int CHANGED = 0;
	public static final int ADDED = 1;
	public static final int REMOVED = 2;

	/**
	 * The output stream where all the event messages will be written if logging is enabled.
	 * @see #traceLevel
	 */
	private final PrintStream out;
	
	private long startTime = 0L;
	
	private long iterations = 0L;
	/**
	 * Cleared by every scanStarting. iterations counts only events recorded at level 2 or more,
	 * since only then is recordPath called.
	 */
	private long added, changed, removed;

	// These properties make sense only if traceLevel >= 2
	private int minLength, maxLength;

	
	public TracingFileListener()
	{
		this(System.out);
	}
	
	public TracingFileListener(final PrintStream out)
	{
		this.out = out;
	}
	
	
	public void fileChanged(final FileEntry fe)
	{
		// Counted at every trace level; onEvent always follows.
		changed++;
		if (traceLevel >= 2)
			recordPath("* fileChanged", fe.getPath());
		onEvent(fe, CHANGED);
	}

	public void fileAdded(final FileEntry fe)
	{
		added++;
		if (traceLevel >= 2)
			recordPath("+ fileAdded", fe.getPath());
		onEvent(fe, ADDED);
	}

	public void fileRemoved(final FileEntry fe)
	{
		removed++;
		if (traceLevel >= 2)
			recordPath("- fileRemoved", fe.getPath());
		onEvent(fe, REMOVED);
	}

	/**
	 * Called on every event.
	 * @param fe The {@link FileEntry} associated with the event
	 * @param eventType The status (change type) of the event: {@link #CHANGED}, {@link #ADDED}, {@link #REMOVED}
	 */
	protected void onEvent(final FileEntry fe, final int eventType) { }
	
	
	public void scanStarting()
	{
		// Reset before the level check, so the counts start at zero for every scan even with
		// tracing off.
		reset();

		if (traceLevel >= 1) // in order not to write the snapshots up if not expected
		{
			dumpState(out); // old state
	
			startTime = System.currentTimeMillis();
	
			log("-> scanStarting on: " + DateFormatter.formatMillis(startTime));
		}
	}

	public void scanEnding()
	{
		if (traceLevel >= 1)
		{
			// startTime stays 0 when no scanStarting was traced since the last reset, so no
			// duration can be given.
			if (0L != startTime)
			{
				final long now = System.currentTimeMillis();
				
				final long duration = now - startTime;
		
				log("<- scanEnding on: " + DateFormatter.formatMillis(now) + "; duration=" + (duration) + " ms");
			}
			else
				log("<- scanEnding on: " + DateFormatter.formatNow());

			log(toString());

			dumpState(out);
			
			log("===============================");
		}
	}

	public void scanReset()
	{
		if (traceLevel >= 1)
			log("! scanReset");
	}

	public void fileSetStarting(final String directory)
	{
		if (traceLevel >= 3)
			log("Set ->: " + directory);
	}

	public void fileSetEnding(final String directory)
	{
		if (traceLevel >= 3)
			log("Set <-: " + directory);
	}

	
	@Override
	public String toString()
	{
		String buf = "";

		if (traceLevel >= 2)
			buf = "; MinLen=" + minLength + "; MaxLen=" + maxLength;
			
		return "Background File Listener: Iterations=" + iterations + "; Added=" + added + "; Removed=" + removed + "; Changed=" + changed + buf;
	}

	/**
	 * Returns the total number of events encountered in this scan iteration.
	 * @return Total number of events
	 */
	public long getEventCount()
	{
		return added + changed + removed;
	}


	/**
	 * Dumps the current memory state of the JVM onto the supplied print stream.
	 @param ps The {@link PrintStream} that will record the memory state.
	 */
	private static final void dumpState(final PrintStream ps)
	{
		if (traceLevel >= 1)
		{
			// A collection is requested first, so the printed memory state is less skewed by
			// garbage.
			System.gc();
			Thread.yield();

			ps.println(DebugLog.getMemoryInfo());
		}
	}

	/**
	 * Wraps the {@link PrintStream#println} method for use with the current output stream and global
	 * logging condition ({@link #traceLevel} >= 1) - it ensures that all messages get written if and
	 * only if the output stream is not <code>null</code> and tracing is enabled in the properties.
	 * @param message The message to be written out.
	 */
	private final void log(final String message)
	{
		// With a null stream, messages are dropped.
		if ((traceLevel >= 1) && (null != out))
			out.println(message);
	}

	private final void reset()
	{
		iterations = added = changed = removed = 0L;
		startTime = 0L;
		if (traceLevel >= 2)
		{
			// Starts at the largest int so the first path length lowers it; it stays there when no
			// file event comes.
			minLength = Integer.MAX_VALUE;
			maxLength = 0;
		}
	}

	private final void recordPath(final String event, final String path)
	{
		iterations++;
		if (traceLevel >= 2)
		{
			log(event + " " + path);

			final int len = path.length();
			if (len < minLength)
				minLength = len;
			else if (len > maxLength)
				maxLength = len;
		}
	}
}
