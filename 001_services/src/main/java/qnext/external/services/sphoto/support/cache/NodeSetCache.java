package qnext.external.services.sphoto.support.cache;

import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.send.SendNodeSet;

/**
 * The cache settings of a node set: the id its entries are kept under and the cache. A node set
 * is registered with its settings while it lives.
 */
public class NodeSetCache
{
	/**
	 * Keyed by the node set's equals and hashCode; an entry keeps its node set reachable until it
	 * is removed.
	 */
	private static final Map factories = new HashMap();

	private String id;
	private Cache cache;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public Cache getCache()
	{
		return cache;
	}

	public void setCache(Cache cache)
	{
		this.cache = cache;
	}

	public static synchronized void putNodeSetCacheFactory(SendNodeSet nodeSet, NodeSetCache factory)
	{
		// A second put for the same node set replaces the first settings.
		factories.put(nodeSet, factory);
	}

	public static synchronized void removeNodeSetCacheFactory(SendNodeSet nodeSet)
	{
		factories.remove(nodeSet);
	}

	/**
	 * The settings the node set was registered with, or null.
	 */
	public static synchronized NodeSetCache findNodeSetCache(SendNodeSet nodeSet)
	{
		// All three static methods lock the class, so the HashMap is never used by two threads at
		// once.
		return (NodeSetCache)factories.get(nodeSet);
	}
}
