package qnext.external.services.lib.io.file;

import java.io.File;

/**
 * Work done on each file that a walk visits.
 */
public interface FileAction
{
	/**
	 * @param file the file visited
	 * @param depth its depth below the folder the walk started from
	 */
	public void process(File file, int depth);
}
