package qnext.external.services.lib.image.nipl;

/**
 * Loads the native image library once. When it is not on the library path, every user takes its
 * pure Java path instead.
 */
public final class JniClass
{
	/**
	 * The name of the native image library, as System.loadLibrary takes it.
	 */
	public static final String LIBRARY_NAME = "nipl";

	private static final boolean libLoaded;

	static
	{
		boolean loaded;
		try
		{
			System.loadLibrary(LIBRARY_NAME);
			loaded = true;
		}
		catch(Throwable t)
		{
			// Any Throwable, not just UnsatisfiedLinkError, leaves libLoaded false instead of
			// failing class initialisation.
			loaded = false;
		}
		libLoaded = loaded;
	}

	private JniClass()
	{
	}

	public static boolean isLibLoaded()
	{
		return libLoaded;
	}
}
