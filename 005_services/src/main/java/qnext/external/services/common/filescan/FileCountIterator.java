/*
 * Counts the files handed in by a file collection walk, and how many of them the subclass hook
 * shouldCount accepts, until the walk is cancelled. refresh sets the cancelled flag that isValid
 * reports. process checks that flag before and after each file and returns true only while it is
 * still clear, so the walker knows whether to go on. pollCancelled records that the walker asked,
 * which wasPolled exposes, and reset clears both flags and both counts so one instance can be
 * reused.
 */
package qnext.external.services.common.filescan;

import com.qnext.filescan.FileCollectionIterate;
import com.qnext.filescan.FileEntry;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.events.Lifecycle;

public class FileCountIterator implements FileCollectionIterate, Lifecycle
{
	private static final int traceLevel = DebugLog.getIntProperty("TraceBackgrScanLevel", 0);
	private static final boolean enabled = true;

	private int fileCount = 0;
	private int matchCount = 0;
	private volatile boolean cancelled, polled;

	public void reset()
	{
		cancelled = false;
		polled = false;
		fileCount = 0;
		matchCount = 0;
	}

	@Override
	public boolean pollCancelled()
	{
		polled = true;
		return cancelled;
	}

	@Override
	public final boolean process(final FileEntry foundFile)
	{
		final boolean res;
		if (traceLevel >= 3)
			DebugLog.println("Found " + fileCount + '=' + foundFile.getPath());
		if (true == isValid())
		{
			DebugLog.log("Already cancelled" + this, DebugLog.Level.ERROR, false);
			res = false;
		}
		else
		{
			++fileCount;
			// fileNo is one-based: the first file seen is passed as 1, because the count is raised
			// before this call.
			final boolean success = shouldCount(foundFile, fileCount);
			if (true == success)
				++matchCount;
			res = false == isValid();
		}
		return res;
	}

	protected boolean shouldCount(final FileEntry foundFile, final int fileNo)
	{
		return true;
	}

	@Override
	public final int getFileCount()
	{
		return fileCount;
	}

	public final int getMatchCount()
	{
		return matchCount;
	}

	@Override
	public final void refresh()
	{
		cancelled = true;
	}

	@Override
	public final boolean isValid()
	{
		return cancelled;
	}

	public final boolean wasPolled()
	{
		return polled;
	}

	protected String getLabel()
	{
		return "Default";
	}

	@Override
	public String toString()
	{
		return "FileCollectionIterator_" + getLabel();
	}
}
