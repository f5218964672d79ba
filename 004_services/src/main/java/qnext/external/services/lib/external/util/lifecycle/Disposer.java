package qnext.external.services.lib.external.util.lifecycle;

import java.awt.Window;
import java.util.Collection;
import java.util.Iterator;

/**
 * Releases objects that hold resources, whatever their kind; null is ignored.
 */
public final class Disposer
{
	private Disposer()
	{
	}

	/**
	 * Destroys a Destroyable, disposes a window, and disposes each element of an array or a
	 * collection.
	 */
	public static void dispose(Object object)
	{
		if (null == object) {
			return;
		}
		// Arrays are checked first; an object that is both Destroyable and a Window is only
		// destroyed, and other kinds are ignored.
		if (object instanceof Object[]) {
			disposeAll((Object[]) object);
		} else if (object instanceof Destroyable) {
			((Destroyable) object).destroy();
		} else if (object instanceof Window) {
			((Window) object).dispose();
		} else if (object instanceof Collection) {
			for (Iterator itr = ((Collection) object).iterator(); itr.hasNext();) {
				// Elements are disposed recursively, so nested arrays and collections are released
				// too.
				dispose(itr.next());
			}
		}
	}

	public static void disposeAll(Object[] objects)
	{
		if (null == objects) {
			return;
		}
		for (int i = 0; i < objects.length; i++) {
			dispose(objects[i]);
		}
	}

	/**
	 * @return a line telling the memory in use and the memory of the JVM
	 */
	public static String getMemoryStatus()
	{
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long used = total - runtime.freeMemory();
		// Shifting by 10 gives kilobytes, rounded down.
		return "Memory: used=" + (used >> 10) + " KB; total=" + (total >> 10) + " KB; max=" + (runtime.maxMemory() >> 10) + " KB";
	}
}
