package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.IOException;

/**
 * A path of the local file system, with the checks that walks and file resources make on files.
 */
public class FilePath extends KPath
{
	private static final long serialVersionUID = 1L;

	/** Device names that cannot be used as file names */
	private static final String RESERVED_NAMES = "(?i)(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?";

	public FilePath(String fullName)
	{
		// Uses the separator of the running platform.
		super(fullName, File.separatorChar);
	}

	/**
	 * @param directory true to end the path with a separator
	 */
	public FilePath(String fullName, boolean directory)
	{
		this(fullName);
		if (directory) {
			ensureEndsWithSeparator();
		}
	}

	public FilePath(File file)
	{
		this(file.getPath());
	}

	/**
	 * @return the file of this path
	 */
	public File getFile()
	{
		return new File(getFullName());
	}

	public static boolean isDirectory(File file)
	{
		return null != file && file.isDirectory();
	}

	/**
	 * @return true when the file or folder stands on the file system
	 */
	public static boolean isFileSystemItem(File file)
	{
		return null != file && file.exists();
	}

	/**
	 * @return true for the device names that cannot be used as file names
	 */
	public static boolean isReserved(File file)
	{
		// Case-insensitive and with any extension, so "nul.txt" and "Com1.log" match, while
		// "COM10" does not.
		return null != file && file.getName().matches(RESERVED_NAMES);
	}

	/**
	 * @return true for a file system root
	 */
	public static boolean isRoot(File file)
	{
		// For example, "/" or a drive root has no parent once made absolute.
		return null != file && null == file.getAbsoluteFile().getParentFile();
	}

	/**
	 * @return true for an item that is neither a file nor a folder, such as a device or a pipe
	 */
	public static boolean isSpecial(File file)
	{
		return null != file && file.exists() && false == file.isFile() && false == file.isDirectory();
	}

	/**
	 * @return true for an item with no place on the file system
	 */
	public static boolean isVirtual(File file)
	{
		// A missing item with no parent, such as a root path with nothing behind it.
		return null != file && false == file.exists() && null == file.getAbsoluteFile().getParentFile();
	}

	/**
	 * @return true for a folder whose content can be listed
	 */
	public static boolean isTraversable(File file)
	{
		// list() can still return null for a readable folder when listing fails, so both are
		// checked.
		return isDirectory(file) && file.canRead() && null != file.list();
	}

	/**
	 * @return true when the path resolves to a canonical path
	 */
	public static boolean isValidPath(File file)
	{
		try {
			// Only the exceptions matter; the canonical path itself is not used.
			file.getCanonicalPath();
			return true;
		} catch (IOException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * @param directory true to end the path with a separator
	 */
	public static String toPathString(File file, boolean directory)
	{
		return new FilePath(file.getPath(), directory).getFullName();
	}

	/**
	 * @param directory true when the path names a folder
	 */
	public static File toFile(String path, boolean directory)
	{
		return new FilePath(path, directory).getFile();
	}

	/**
	 * Checks the item of this path. Check 1: it stands on the file system. Check 2: it is a file
	 * or a readable folder that stands on the file system under a valid, not reserved name.
	 * 
	 * @param check the check to make
	 * @return true when the item passes the check
	 */
	public boolean matches(int check)
	{
		File file = getFile();
		if (1 == check) {
			return isFileSystemItem(file);
		}
		if (2 == check) {
			// Existence is checked first; after that the item must be a plain file or a folder
			// that can be listed.
			return isFileSystemItem(file) && isValidPath(file) && false == isReserved(file)
				&& false == isSpecial(file) && (file.isFile() || isTraversable(file));
		}
		// Any other check number fails.
		return false;
	}
}
