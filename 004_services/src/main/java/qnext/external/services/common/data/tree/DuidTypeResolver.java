package qnext.external.services.common.data.tree;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;

/**
 * Tells what stands behind a duid: the path of its file and the type of its node.
 */
public interface DuidTypeResolver
{
	/**
	 * @return the path of the file of the duid, or null
	 */
	public String resolvePath(Duid duid);

	/**
	 * @return the type id of the node of the duid, or null when unknown
	 */
	public Tuid resolveType(Duid duid);
}
