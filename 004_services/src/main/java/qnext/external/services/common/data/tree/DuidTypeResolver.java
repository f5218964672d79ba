package qnext.external.services.common.data.tree;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeType;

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
	 * @return the node type of the duid, or null when unknown
	 */
	public NodeType resolveType(Duid duid);
}
