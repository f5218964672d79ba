package qnext.external.services.common.cache;

/**
 * The key of a cache entry; its toString names the entry.
 */
public interface CacheKey
{
	/**
	 * The name of the entry.
	 */
	default String getName()
	{
		// Entries are named by toString, so equal keys must give the same text.
		return toString();
	}
}
