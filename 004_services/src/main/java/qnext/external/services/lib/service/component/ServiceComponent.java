package qnext.external.services.lib.service.component;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * A component of a graph that uses the services of its factory's registry; initialize loads it.
 */
public abstract class ServiceComponent implements ComponentProvider, Destroyable
{
	private ComponentProvider factory;

	protected abstract ComponentLoader createLoader();

	public void setFactory(ComponentProvider factory)
	{
		this.factory = factory;
	}

	public ServiceRegistry getRegistry()
	{
		return (null == factory) ? null : factory.getRegistry();
	}

	public LoadResult initialize()
	{
		return createLoader().load();
	}

	public void destroy()
	{
		factory = null;
	}
}
