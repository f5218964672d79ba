package qnext.external.services.lib.image.decoder;

/**
 * Keeps track of open image loaders.
 */
public interface ImageLoaderRegistry
{
	/**
	 * A loader hands itself back on each use, so the registry can count it as used and reopen it.
	 */
	void release(Object loader) throws Exception;
}
