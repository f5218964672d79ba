package qnext.external.services.common.types;

import qnext.external.services.common.cache.CacheKey;

/**
 * A value that identifies an item, for example as a cache key.
 */
public interface Identifier extends CacheKey
{
	/**
	 * @return the text form of the identifier
	 */
	public String asText();
}
