package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.lib.serial.error.SerialException;

/**
 * A node cache that keeps several entries of one node, each under a sub key.
 */
public interface MultiCache extends NodeCache
{
	public default void storeWithSubKey(CacheKey subKey, Cacheable item) throws IOException
	{
		try {
			// Callers see only an IOException carrying the serial error's message.
			putWithKey(new SubKey(item.getCacheKey(), subKey), item);
		} catch (SerialException e) {
			throw new IOException(e.getMessage());
		}
	}

	public default boolean loadWithSubKey(CacheKey subKey, Cacheable item) throws IOException
	{
		try {
			return getWithKey(new SubKey(item.getCacheKey(), subKey), item);
		} catch (SerialException e) {
			// A serial failure counts as a miss, but an IOException still reaches the caller.
			return false;
		}
	}

	/**
	 * The key of an entry under a sub key.
	 */
	public static final class SubKey implements CacheKey
	{
		private final String name;
		private final String part;

		public SubKey(CacheKey key, CacheKey subKey)
		{
			part = subKey.getName();
			// For example, key "node7" with sub key name "thumb" gives "node7_thumb". Equality and
			// hash use only this name.
			name = key + "_" + part;
		}

		/**
		 * The name of the sub key.
		 */
		public String getPart()
		{
			return part;
		}

		@Override
		public boolean equals(Object obj)
		{
			return (obj instanceof SubKey) && name.equals(((SubKey) obj).name);
		}

		@Override
		public int hashCode()
		{
			return name.hashCode();
		}

		@Override
		public String toString()
		{
			return name;
		}
	}
}
