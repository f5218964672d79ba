package qnext.external.services.common.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import qnext.services.api.BaseAPI;

/**
 * Opens the named caches of the services, in the "cache" folder of the account, and counts
 * their users: a cache opened twice is the same object, and it is closed when the last user
 * releases it.
 */
public final class CacheFactory
{
	/**
	 * These map open caches by name and count each cache's users; both are guarded by the class
	 * lock.
	 */
	private static final Map caches = new HashMap();
	private static final Map users = new HashMap();

	private CacheFactory()
	{
	}

	public static synchronized Cache create(BaseAPI api, String name)
	{
		Cache cache = (Cache)caches.get(name);
		if(null == cache)
		{
			// Without an account path, the caches go under the system temporary folder.
			String base = null == api ? null : api.getAccountPath();
			if(null == base)
			{
				base = System.getProperty("java.io.tmpdir");
			}
			// For example, the name "photos" opens the folder cache/photos under the base path.
			cache = new CompositeCache(new File(new File(base, "cache"), name));
			caches.put(name, cache);
			// A new cache starts at zero users and is counted at once, so the first create gives
			// it 1.
			users.put(cache, Integer.valueOf(0));
		}
		users.put(cache, Integer.valueOf(((Integer)users.get(cache)).intValue() + 1));
		return cache;
	}

	public static Cache getCache(BaseAPI api, String name)
	{
		// Same as create: each call counts as a user and needs its own release.
		return create(api, name);
	}

	public static synchronized void release(Cache cache)
	{
		Integer count = (Integer)users.get(cache);
		if(null == count)
		{
			// Releasing a cache that is not open here does nothing.
			return;
		}
		if(1 >= count.intValue())
		{
			users.remove(cache);
			// The last release forgets the cache, so a later create makes a new object for the
			// same folder.
			caches.values().remove(cache);
		}
		else
		{
			users.put(cache, Integer.valueOf(count.intValue() - 1));
		}
	}
}
