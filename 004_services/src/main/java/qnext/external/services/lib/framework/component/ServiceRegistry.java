package qnext.external.services.lib.framework.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a component graph: the components look up the objects registered by their type.
 */
public class ServiceRegistry
{
	private final List services = new ArrayList();

	public synchronized void register(Object service)
	{
		if (null != service && false == services.contains(service))
		{
			services.add(service);
		}
	}

	/**
	 * @return the first service registered that is of the type, or null
	 */
	public synchronized Object lookup(Class type)
	{
		for (int i = 0; i < services.size(); i++)
		{
			if (type.isInstance(services.get(i)))
			{
				return services.get(i);
			}
		}
		return null;
	}
}
