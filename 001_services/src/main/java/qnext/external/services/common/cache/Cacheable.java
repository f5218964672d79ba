package qnext.external.services.common.cache;

import qnext.external.services.lib.io.binary.Pyramid;

/**
 * An object that a cache stores by writing it out and restores by reading it back.
 */
public interface Cacheable extends Pyramid
{
	CacheKey getCacheKey();
}
