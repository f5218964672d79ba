package qnext.external.services.lib.external.util.lifecycle;

/**
 * An object that holds resources until it is destroyed.
 */
public interface Destroyable
{
	/**
	 * Frees the resources; the object is not used afterwards.
	 */
	void destroy();
}
