package qnext.external.services.common.cache;

/**
 * A cache whose writing is set by a configurator.
 */
public interface ConfigurableCache
{
	/**
	 * Returned as Object, so callers must check its type before using it.
	 */
	public Object getConfigurator();

	/**
	 * Tells how the nodes are written to the cache: 0 keeps none of them.
	 */
	public interface CacheConfigurator
	{
		public int getMode();
	}
}
