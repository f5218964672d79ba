package qnext.external.services.common.data.treenode;

import qnext.external.services.common.cache.Cache;

/**
 * A tree of data nodes, with the cache its nodes are kept in.
 */
public class DataTree
{
	private final Cache cache;

	public DataTree(Cache cache)
	{
		this.cache = cache;
	}

	/**
	 * The cache of the nodes, or null when they are not cached.
	 */
	public Cache getCache()
	{
		return cache;
	}
}
