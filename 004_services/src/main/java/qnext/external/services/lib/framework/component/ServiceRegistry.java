package qnext.external.services.lib.framework.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a component graph: the components look up the objects registered by their type.
 * A look-up that finds nothing here goes on in the registry of the enclosing graph.
 */
public class ServiceRegistry
{
	private final List services = new ArrayList();

	private ServiceRegistry parent;

	void setParent(ServiceRegistry parent)
	{
		this.parent = parent;
	}

	public synchronized void register(Object service)
	{
		// Null and services already registered (by equals) are ignored, so the order of first
		// registration decides look-ups.
		if (null != service && false == services.contains(service))
		{
			services.add(service);
		}
	}

	/**
	 * @return the first service registered that is of the type, or null
	 */
	public Object lookup(Class type)
	{
		synchronized (this)
		{
			for (int i = 0; i < services.size(); i++)
			{
				// The first registered match wins, so a subclass instance registered earlier
				// shadows a later exact match.
				if (type.isInstance(services.get(i)))
				{
					return services.get(i);
				}
			}
		}
		// The parent is searched after this lock is let go, so two registries never hold each
		// other's monitors. The identity check stops a registry that is its own parent.
		ServiceRegistry next = parent;
		return (null == next || this == next) ? null : next.lookup(type);
	}

	/**
	 * Prints the services registered, to trace a look-up that failed.
	 */
	public void printEnvironment()
	{
		synchronized (this)
		{
			for (int i = 0; i < services.size(); i++)
			{
				System.out.println("  " + services.get(i).getClass().getName());
			}
		}
		if (null != parent)
		{
			parent.printEnvironment();
		}
	}
}
