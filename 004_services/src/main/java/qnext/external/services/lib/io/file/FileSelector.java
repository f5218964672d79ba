package qnext.external.services.lib.io.file;

import java.io.File;

/**
 * Decides which files and folders a walk visits.
 */
public interface FileSelector
{
	/**
	 * Called for files and folders alike; false leaves the file or folder unvisited.
	 */
	public boolean accept(File file);
}
