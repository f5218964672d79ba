package qnext.external.services.lib.service.component;

/**
 * Loads a component: looks up the services it uses.
 */
public interface ComponentLoader
{
	public LoadResult load();
}
