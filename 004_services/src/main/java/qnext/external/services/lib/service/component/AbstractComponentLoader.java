package qnext.external.services.lib.service.component;

import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * Loader of a component, with the registry of the component's provider.
 */
public abstract class AbstractComponentLoader implements ComponentLoader
{
	private final ComponentProvider provider;

	public AbstractComponentLoader(ComponentProvider provider)
	{
		this.provider = provider;
	}

	public ServiceRegistry getRegistry()
	{
		return provider.getRegistry();
	}

	public LoadResult load()
	{
		return LoadResult.LOADED;
	}
}
