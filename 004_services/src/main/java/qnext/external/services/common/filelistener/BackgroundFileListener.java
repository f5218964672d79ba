/*
 * Receives file-scan callbacks, counts added, changed and removed files for the current scan, and
 * hands each file to onEntry, an empty hook that subclasses can override. scanStarting clears the
 * counters, so totals and toString describe one scan. A trace level read from a system property
 * controls the output written to the stream: scan timing and memory status, then per-file lines
 * with path-length bounds, then file-set boundaries.
 */
package qnext.external.services.common.filelistener;

import com.qnext.filescan.BackgroundFileAdapter;
import com.qnext.filescan.FileEntry;

import java.io.PrintStream;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.TimeFormat;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

public class BackgroundFileListener extends BackgroundFileAdapter
{
	/**
	 * Read once when the class loads, with a default of 0 that prints nothing; level 1 adds scan
	 * summaries, 2 adds per-file lines and path lengths, and 3 adds file-set lines.
	 */
	private static final int traceLevel =  Debug.getIntProperty("TraceBackgrScanLevel", 0);
	private static final boolean enabled = true;

	public static final int CHANGED = 0;
	public static final int ADDED = 1;
	public static final int REMOVED = 2;

	/**
	 * May be null, in which case log prints nothing.
	 */
	private final PrintStream output;
	private long scanStartTime = 0;
	/**
	 * Only recordPath advances this, and it runs only at trace level 2 or above, so the count
	 * stays 0 at lower levels.
	 */
	private long iterations = 0;
	private long addedCount;
	private long changedCount;
	private long removedCount;
	private int minPathLength;
	private int maxPathLength;

	public BackgroundFileListener()
	{
		this(System.out);
	}

	public BackgroundFileListener(PrintStream out_)
	{
		output = out_;
	}

	public void fileChanged(FileEntry file_)
	{
		changedCount++;
		if (traceLevel >= 2)
		{
			recordPath ("* fileChanged",file_.getPath());
		}

		onEntry(file_,CHANGED);
	}

	public void fileAdded(FileEntry file_)
	{
		addedCount++;
		if (traceLevel >= 2)
		{
			recordPath ("+ fileAdded",file_.getPath());
		}

		onEntry(file_,ADDED);
	}

	public void fileRemoved(FileEntry file_)	
	{
		removedCount++;
		if (traceLevel >= 2)
		{
			recordPath ("- fileRemoved",file_.getPath());
		}
		onEntry(file_,REMOVED);
	}

	/**
	 * Called after each counted event with CHANGED, ADDED or REMOVED as which_.
	 */
	protected void onEntry(FileEntry file_,int which_)
	{
	}

	public void scanStarting()
	{
		resetStats();
		if (traceLevel >= 1)
		{
			dumpMemory(output);
			scanStartTime = System.currentTimeMillis();
			log ("-> scanStarting on: " + TimeFormat.format(scanStartTime));
		}
	}

	public void scanEnding()
	{
		if (traceLevel >= 1)
		{
			// Stays 0 only when scanEnding runs without a prior scanStarting, and then no duration
			// is shown. For example, a start at 10000 ms and an end at 11500 ms logs duration=1500
			// ms.
			if (0L != scanStartTime)
			{
				long now = System.currentTimeMillis();
				log ("<- scanEnding on: " + TimeFormat.format(now) + "; duration=" + (now - scanStartTime) + " ms");
			}
			else
			{
				log ("<- scanEnding on: " + TimeFormat.formatNow());
			}
			log(toString());
			dumpMemory(output);
			log("===============================");
		}
	}

	public void scanReset()
	{
		if (traceLevel >= 1)
		{
			log ("! scanReset");
		}
	}

	public void fileSetStarting(String path_)
	{
		if (traceLevel >= 3)
		{
			log ("Set ->: " + path_);
		}
	}

	public void fileSetEnding(String path_)
	{
		if (traceLevel >= 3)
		{
			log ("Set <-: " + path_);
		}
	}

	public String toString()
	{
		String result = "";

		if (traceLevel >= 2)
		{
			result = "; MinLen=" + minPathLength + "; MaxLen=" + maxPathLength;
		}

		return "Background File Listener: Iterations=" + iterations +
			"; Added=" + addedCount + 
			"; Removed=" + removedCount + 
			"; Changed=" + changedCount +
			result
		;
	}

	/**
	 * Sums the three counters, which are kept at every trace level.
	 */
	public long totalChanges()
	{
		return addedCount + changedCount + removedCount;
	}

	private static final void dumpMemory(PrintStream out_)
	{
		if (traceLevel >= 1)
		{
			// Requests a collection and yields before memory status is read, so the figure is
			// taken after the collection request.
			System.gc();
			Thread.yield();
			out_.println (Disposer.getMemoryStatus());
		}
	}

	private final void log(String msg_)
	{
		if (traceLevel >= 1 && null != output)
		{
			output.println(msg_);
		}

	}
	private final void resetStats()
	{
		iterations = 0;
		addedCount = 0;
		changedCount = 0;
		removedCount = 0;
		scanStartTime = 0;

		if (traceLevel >= 2)
		{
			// MAX_VALUE lets the first recorded path set the minimum; for example, paths of length
			// 12 and then 30 give MinLen=12 and MaxLen=30.
			minPathLength = Integer.MAX_VALUE;
			maxPathLength = 0;
		}
	}

	private final void recordPath(String what_, String path_)
	{
		iterations++;
		if (traceLevel >= 2)
		{
			log ("" + what_ + " " + path_);
			int length = path_.length();

			if (length < minPathLength)
			{
				minPathLength = length;
			}
			if (length > maxPathLength)
			{
				maxPathLength = length;
			}
		}
	}
}
