package qnext.external.services.common.cache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.external.services.lib.serial.error.SerialException;

/**
 * A disk cache made of parts: an entry stored under a sub key belongs to the part named by the
 * configurator's prefix and the sub key's name. A part given a capacity keeps at most that many
 * entries and drops its oldest first. The factory tells how long a node stays valid.
 */
public class CompositeCache extends Cache
{
	private final Configurator configurator;
	/**
	 * Both maps are keyed by part name, that is, the configurator prefix plus the sub key's name.
	 */
	private final Map capacities = new HashMap();
	private final Map parts = new HashMap();
	private Factory factory;

	public CompositeCache(File folder)
	{
		super(folder);
		// There is no separator: a folder "nodes" and a sub key part "thumb" make the part
		// "nodesthumb".
		configurator = new Configurator(folder.getName());
	}

	public Configurator getConfigurator()
	{
		return configurator;
	}

	public synchronized void setFactory(Factory factory)
	{
		this.factory = factory;
	}

	/**
	 * Sets the number of entries the named part keeps.
	 */
	public synchronized void setCacheCapacity(String part, int capacity)
	{
		capacities.put(part, Integer.valueOf(capacity));
		// Trimming at once means lowering a capacity drops the oldest entries right away.
		trim(part);
	}

	public synchronized void putWithKey(CacheKey key, Cacheable item) throws IOException
	{
		// The entry is written first; only SubKey entries are tracked per part.
		super.putWithKey(key, item);
		if(key instanceof MultiCache.SubKey)
		{
			String part = configurator.getPrefix() + ((MultiCache.SubKey) key).getPart();
			LinkedHashMap entries = (LinkedHashMap) parts.get(part);
			if(null == entries)
			{
				entries = new LinkedHashMap();
				parts.put(part, entries);
			}
			// LinkedHashMap keeps the first insertion position when a key is put again, so
			// removing it first moves a rewritten key to the newest end.
			entries.remove(key.toString());
			entries.put(key.toString(), key);
			trim(part);
		}
	}

	/**
	 * An entry older than the cost the factory gives its node counts as missing.
	 */
	public synchronized boolean getWithKey(CacheKey key, Cacheable item) throws IOException, SerialException
	{
		// Without a factory, or for an item that is not a CachedNode, entries never expire.
		if(null != factory && item instanceof CachedNode)
		{
			File file = fileOf(key);
			// The age comes from the file's modification time. With a cost of 60000, a file
			// written 61 seconds ago is removed and reported missing. A missing file skips the
			// check.
			if(file.isFile() && System.currentTimeMillis() - file.lastModified() > factory.getNodeCost((CachedNode) item))
			{
				remove(key);
				return false;
			}
		}
		return super.getWithKey(key, item);
	}

	private void trim(String part)
	{
		// A part with no capacity set is never trimmed.
		Integer capacity = (Integer) capacities.get(part);
		LinkedHashMap entries = (LinkedHashMap) parts.get(part);
		if(null == capacity || null == entries)
		{
			return;
		}
		// Iteration runs oldest first and stops at capacity: with capacity 2 and three entries,
		// only the first is removed.
		for(Iterator i = entries.values().iterator(); entries.size() > capacity.intValue() && i.hasNext();)
		{
			remove((CacheKey) i.next());
			i.remove();
		}
	}

	/**
	 * The settings of the cache; its prefix is the cache's name.
	 */
	public static class Configurator
	{
		private final String prefix;

		public Configurator(String prefix)
		{
			this.prefix = prefix;
		}

		public String getPrefix()
		{
			return prefix;
		}
	}

	/**
	 * The policy of a composite cache: how its parts are named and what its nodes cost.
	 */
	public abstract static class Factory
	{
		/**
		 * Makes this the policy of the cache; a null cache is left alone.
		 */
		public void setCache(CompositeCache cache)
		{
			if(null != cache)
			{
				// This replaces any factory the cache already had.
				cache.setFactory(this);
			}
		}

		public abstract String getPrefix();

		public abstract void setPrefix(String prefix);

		public abstract CacheKey getMediaInfoKeyObject();

		/**
		 * @return how long, in milliseconds, the node stays valid in the cache
		 */
		public abstract long getNodeCost(CachedNode node);

		public abstract int getCacheCost(CachedNode node);

		public abstract void setName(String name);

		public abstract String getName();

		/**
		 * @return the name the key's entries are shared under, or null for a local name
		 */
		public abstract String getNameFor(CacheKey key);
	}
}
