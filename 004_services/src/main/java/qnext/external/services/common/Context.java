package qnext.external.services.common;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.DataTreeNode;

/**
 * Environment in which node types get their type ids.
 */
public interface Context
{
	/**
	 * @return the allocator of type ids for node classes
	 */
	public TuidAllocator getTuidAllocator();

	/**
	 * Gives each node class its type id.
	 */
	public interface TuidAllocator
	{
		/**
		 * TuidEnvironment's allocator passes both arguments to its shared builder unchanged.
		 */
		public Tuid allocate(DataTreeNode node, Tuid.Serial serial);
	}
}
