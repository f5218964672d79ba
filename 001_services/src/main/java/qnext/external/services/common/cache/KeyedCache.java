package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.lib.serial.error.SerialException;

/**
 * A cache that stores an object under a key the caller chooses.
 */
public interface KeyedCache
{
	/**
	 * Stores the item under the key, replacing any entry the key already has.
	 */
	void putWithKey(CacheKey key, Cacheable item) throws IOException, SerialException;

	/**
	 * Reads the entry of the key into the item.
	 * @return false when there is no such entry
	 */
	boolean getWithKey(CacheKey key, Cacheable item) throws IOException, SerialException;
}
