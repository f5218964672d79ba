package qnext.external.services.common.data.node;

import java.util.HashSet;
import java.util.Set;

import qnext.external.services.common.data.Tuid;

/**
 * The node types registered in this process.
 */
final class NodeTypes
{
	/**
	 * This set is guarded by the class lock through register. A tuid registered twice is kept
	 * once.
	 */
	private static final Set types = new HashSet();

	private NodeTypes()
	{
	}

	static synchronized void register(Tuid tuid)
	{
		types.add(tuid);
	}
}
