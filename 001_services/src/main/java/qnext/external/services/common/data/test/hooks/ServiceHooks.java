package qnext.external.services.common.data.test.hooks;

import java.util.HashMap;
import java.util.Map;

/**
 * Test hooks: a test installs a hook under a number, and the service registers its node sets with
 * it while they live. Without an installed hook getInstance gives null and nothing is recorded.
 */
public class ServiceHooks
{
	/**
	 * Hooks by id, shared by all; each hook keeps its own registrations.
	 */
	private static final Map hooks = new HashMap();

	private final Map registered = new HashMap();

	public static synchronized ServiceHooks getInstance(int id)
	{
		return (ServiceHooks)hooks.get(Integer.valueOf(id));
	}

	public static synchronized void install(int id, ServiceHooks hook)
	{
		// Installing null removes the hook under the id.
		if(null == hook)
		{
			hooks.remove(Integer.valueOf(id));
		}
		else
		{
			hooks.put(Integer.valueOf(id), hook);
		}
	}

	public synchronized void register(Object nodeSet, Object service)
	{
		// One service per node set; registering a set again replaces its service.
		registered.put(nodeSet, service);
	}

	public synchronized void unregister(Object nodeSet)
	{
		registered.remove(nodeSet);
	}

	/**
	 * The service a node set was registered by, or null.
	 */
	public synchronized Object findService(Object nodeSet)
	{
		return registered.get(nodeSet);
	}
}
