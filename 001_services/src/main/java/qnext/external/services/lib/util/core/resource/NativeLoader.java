package qnext.external.services.lib.util.core.resource;

import qnext.external.services.lib.image.nipl.JniClass;

/**
 * Loads the native libraries of the services. A library that is not installed leaves its users
 * on their pure Java paths.
 */
public final class NativeLoader
{
	private NativeLoader()
	{
	}

	/**
	 * @return true when the native image library is loaded
	 */
	public static boolean load()
	{
		// Only asks JniClass; false leaves callers on their pure Java paths.
		return JniClass.isLibLoaded();
	}
}
