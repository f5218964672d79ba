package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.lib.serial.error.SerialException;

/**
 * A cache of nodes, each stored under its own cache key.
 */
public interface NodeCache extends KeyedCache
{
	/**
	 * Stores the item; a failure leaves the cache without it.
	 */
	public default void store(Cacheable item)
	{
		try {
			// Both failures are swallowed, so the caller cannot tell the item was not stored; a
			// later load simply returns false.
			putWithKey(item.getCacheKey(), item);
		} catch (IOException e) {
			// the item stays out of the cache
		} catch (SerialException e) {
			// the item stays out of the cache
		}
	}

	/**
	 * @return a line telling where and how the item is cached
	 */
	public String dump(Cacheable item);

	/**
	 * @return true when the item was filled from the cache
	 */
	public default boolean load(Cacheable item)
	{
		try {
			// A read or deserialization failure is reported as a miss, the same as an absent
			// entry.
			return getWithKey(item.getCacheKey(), item);
		} catch (IOException e) {
			return false;
		} catch (SerialException e) {
			return false;
		}
	}
}
