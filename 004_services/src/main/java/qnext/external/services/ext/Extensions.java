package qnext.external.services.ext;

import qnext.external.services.lib.external.util.Desktop;

/**
 * Where the native extension libraries of the audio codecs are installed.
 */
public final class Extensions
{
	private Extensions()
	{
	}

	/**
	 * @return the folder of the native libraries of this platform
	 */
	public static String getLibraryLocation()
	{
		// The folder is asked of Desktop on each call; it is not kept here.
		return Desktop.getNativeLibraryDirectory();
	}
}
