package qnext.external.services.lib.graph.build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.lib.filter.dynamic.DynamicFilter;

/**
 * The graph a view is built in: the objects registered in it, looked up by type, and the dynamic
 * filter that joins its views.
 */
public class BuildGraph
{
	private final Registry registry = new Registry();
	/**
	 * Each graph owns one filter, and getDynamicFilter always returns that same instance.
	 */
	private final DynamicFilter dynamicFilter = new DynamicFilter();

	public Registry getRegistry()
	{
		return registry;
	}

	public DynamicFilter getDynamicFilter()
	{
		return dynamicFilter;
	}

	/**
	 * The objects of a graph, looked up by type.
	 */
	public static class Registry
	{
		private final List objects = new ArrayList();

		public synchronized void register(Object object)
		{
			// Registering again is ignored.
			if(false == objects.contains(object))
			{
				objects.add(object);
			}
		}

		public synchronized void unregister(Object object)
		{
			objects.remove(object);
		}

		/**
		 * The first registered object of the type, or null.
		 */
		public synchronized Object lookup(Class type)
		{
			// Registration order decides which object wins when several share the type.
			for(Iterator it = objects.iterator(); it.hasNext();)
			{
				Object object = it.next();
				if(type.isInstance(object))
				{
					return object;
				}
			}
			return null;
		}
	}
}
