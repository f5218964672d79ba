package qnext.external.services.lib.util.text;

import java.io.File;
import java.io.IOException;

import sun.awt.shell.ShellFolder;

/**
 * File name helpers and checks of files.
 */
public final class FileProbe
{
	private FileProbe()
	{
	}

	/**
	 * The name with its extension replaced: ("a.png", ".jpg") gives "a.jpg", ("a", ".jpg") gives
	 * "a.jpg".
	 */
	public static String withExtension(String name, String extension)
	{
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = dot > slash ? name.substring(0, dot) : name;
		return base + extension;
	}

	/**
	 * True when the file cannot be reached: it is missing, or its folder cannot be listed (a drive
	 * without a disk).
	 */
	public static boolean probe(File file)
	{
		if(false == file.exists())
		{
			return true;
		}
		return file.isDirectory() && null == file.list();
	}

	public static boolean isShellFolder(File file)
	{
		return file instanceof ShellFolder;
	}

	/**
	 * True when both name the same file, after links and relative parts are resolved.
	 */
	public static boolean isSameFile(File a, File b)
	{
		try
		{
			return a.getCanonicalFile().equals(b.getCanonicalFile());
		}
		catch(IOException e)
		{
			return a.getAbsoluteFile().equals(b.getAbsoluteFile());
		}
	}
}
