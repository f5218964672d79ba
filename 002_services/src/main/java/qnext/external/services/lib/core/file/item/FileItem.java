package qnext.external.services.lib.core.file.item;

import java.io.File;

/**
 * A file or directory that the file operations work on.
 */
public class FileItem {

	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return true for a file that names something, false for null or an empty path
	 */
	public static boolean isValidItem(File file) {
		// An empty path names nothing, so new File("") is rejected along with null.
		return null != file && file.getPath().length() > 0;
	}
}
