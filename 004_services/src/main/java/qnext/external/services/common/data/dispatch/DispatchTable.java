package qnext.external.services.common.data.dispatch;

import java.util.HashSet;
import java.util.Set;

import qnext.external.services.common.data.Tuid;

/**
 * The node types whose requests are answered from the dispatch table of their node set.
 */
public class DispatchTable
{
	private static final Set tuids = new HashSet();

	public static synchronized void registerTuid(Tuid tuid)
	{
		// The set only grows, and a tuid registered twice is kept once.
		tuids.add(tuid);
	}
}
