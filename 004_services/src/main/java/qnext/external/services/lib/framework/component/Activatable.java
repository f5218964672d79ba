package qnext.external.services.lib.framework.component;

/**
 * An object of a graph that is set going once it has been connected.
 */
public interface Activatable
{
	/**
	 * Call this only once the object has been connected to its graph.
	 */
	public void activate();
}
