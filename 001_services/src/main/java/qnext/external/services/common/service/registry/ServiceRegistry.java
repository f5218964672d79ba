package qnext.external.services.common.service.registry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The services running in this program, registered while they are open.
 */
public final class ServiceRegistry
{
	private static final ServiceRegistry instance = new ServiceRegistry();

	private final List services = new ArrayList();

	private ServiceRegistry()
	{
	}

	public static ServiceRegistry getInstance()
	{
		return instance;
	}

	public synchronized void register(Object service)
	{
		// Registering again is ignored, so a single unregister removes the service.
		if(false == services.contains(service))
		{
			services.add(service);
		}
	}

	public synchronized void unregister(Object service)
	{
		services.remove(service);
	}

	/**
	 * The first registered service of the type, or null.
	 */
	public synchronized Object lookup(Class type)
	{
		// Registration order decides which service wins when several share the type.
		for(Iterator it = services.iterator(); it.hasNext();)
		{
			Object service = it.next();
			if(type.isInstance(service))
			{
				return service;
			}
		}
		return null;
	}
}
