package qnext.external.services.lib.files.listing;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists the entries of a folder, filtered by kind.
 */
public final class FileLister
{
	/** Flag: list the subfolders. */
	public static final int DIRECTORIES = 1;

	/** Flag: list the files. */
	public static final int FILES = 2;

	private FileLister()
	{
	}

	/**
	 * @param folder folder to list
	 * @param flags DIRECTORIES, FILES or both
	 * @return the entries of the given kinds, or null when the folder cannot be listed
	 */
	public static File[] listFiles(File folder, final int flags)
	{
		// A null folder gives null, the same as a folder that cannot be listed.
		if(null == folder)
		{
			return null;
		}
		return folder.listFiles(new FileFilter()
		{
			public boolean accept(File entry)
			{
				if(entry.isDirectory())
				{
					// Flags 0 lists nothing, and DIRECTORIES | FILES lists both kinds.
					return 0 != (flags & DIRECTORIES);
				}
				return 0 != (flags & FILES);
			}
		});
	}
}
