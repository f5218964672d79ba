package qnext.external.services.common.data.dispatch;

import java.util.HashSet;
import java.util.Set;

import qnext.external.services.common.data.Tuid;

/**
 * The node types whose nodes are handed to a dispatcher when they are requested.
 */
public class DispatchRegistry
{
	private static final Set tuids = new HashSet();

	public static synchronized void registerTuid(Tuid tuid)
	{
		tuids.add(tuid);
	}
}
