package qnext.external.services.common.cache;

/**
 * Writes nodes to a cache.
 */
public class CacheWriter
{
	private final Cache cache;

	public CacheWriter(Cache cache)
	{
		this.cache = cache;
	}

	/**
	 * Stores the item under its own key.
	 */
	public void write(Cacheable item)
	{
		cache.put(item);
	}

	/**
	 * Stores the item unless the cache is configured not to keep anything (mode 0).
	 */
	public void write(Cacheable item, int mode)
	{
		// Only 0 skips the write; any other mode, negative included, stores the item.
		if (0 != mode)
		{
			write(item);
		}
	}
}
