package qnext.external.services.common.data.node;

import qnext.external.services.common.data.NodeKey;

/**
 * Keys that every data tree has.
 */
public interface NodeConstants
{
	/**
	 * The key of the root of a tree, the same number as Root.ROOT_DUID.
	 */
	NodeKey ROOT_KEY = new NodeKey(1);
}
