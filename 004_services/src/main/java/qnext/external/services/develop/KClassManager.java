package qnext.external.services.develop;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of classes by name, so the debug tools can find the classes of the node framework.
 */
public class KClassManager
{
	/**
	 * Created once, when the class is loaded; every caller shares this registry.
	 */
	private static final KClassManager singleton = new KClassManager();

	private final Map classes = new HashMap();

	public static KClassManager getSingleton()
	{
		return singleton;
	}

	public synchronized void registerClass(String name, Class type)
	{
		// Registering a name again replaces the class held before.
		classes.put(name, type);
	}
}
