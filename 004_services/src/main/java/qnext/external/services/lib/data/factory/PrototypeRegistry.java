package qnext.external.services.lib.data.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of prototypes by key; an instance is made by cloning the prototype of its key.
 */
public abstract class PrototypeRegistry
{
	private final Map prototypes = new HashMap();

	/**
	 * Registers the prototype under the key, replacing an earlier one.
	 */
	public void register(Object key, Cloneable prototype)
	{
		// Both register and createInstance lock the map, so they may run on different threads.
		synchronized (prototypes) {
			prototypes.put(key, prototype);
		}
	}

	/**
	 * @return a clone of the prototype of the key, or null when none is registered or it cannot be
	 * cloned
	 */
	public Object createInstance(Object key)
	{
		Cloneable prototype;
		synchronized (prototypes) {
			prototype = (Cloneable) prototypes.get(key);
		}
		if (null == prototype) {
			return null;
		}
		// Cloning runs outside the lock, so a slow clone does not hold up registration.
		try {
			return clonePrototype(prototype);
		} catch (CloneNotSupportedException e) {
			// A prototype that cannot be cloned looks the same to callers as a missing key.
			return null;
		}
	}

	/**
	 * @return a copy of the prototype
	 */
	public abstract Object clonePrototype(Cloneable source) throws CloneNotSupportedException;
}
