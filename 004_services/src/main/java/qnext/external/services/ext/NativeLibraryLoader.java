package qnext.external.services.ext;

import java.io.File;

import qnext.external.services.lib.nativelib.NativeLibrary;

/**
 * Loads the native libraries installed in a folder.
 */
public final class NativeLibraryLoader
{
	private NativeLibraryLoader()
	{
	}

	/**
	 * Loads each library of the folder; a folder that is missing, or a library that cannot be
	 * loaded, is skipped.
	 */
	public static void load(String directory)
	{
		// listFiles gives null when the path is missing or not a folder.
		File[] files = new File(directory).listFiles();
		if (null == files) {
			return;
		}
		// Mapping the empty name gives the platform's library naming form, for example "lib.so" or
		// ".dll".
		String prefix = System.mapLibraryName("");
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			String libraryName = libraryName(name, prefix);
			if (files[i].isFile() && null != libraryName) {
				new NativeLibrary(directory, libraryName).load();
			}
		}
	}

	/**
	 * @return the library name of a file named as this platform names libraries, else null
	 */
	private static String libraryName(String fileName, String emptyName)
	{
		int split = emptyName.indexOf('.');
		String head = (split < 0) ? emptyName : emptyName.substring(0, split);
		String tail = (split < 0) ? "" : emptyName.substring(split);
		// With "lib.so", "libfoo.so" gives head "lib" and tail ".so", so "foo". The length test
		// rejects a file named exactly "lib.so".
		if (fileName.startsWith(head) && fileName.endsWith(tail) && fileName.length() > emptyName.length()) {
			return fileName.substring(head.length(), fileName.length() - tail.length());
		}
		return null;
	}
}
