package qnext.external.services.lib.io.file;

import java.io.FileFilter;
import java.io.FilenameFilter;

/**
<p>
A FileFilter that returns a human-readable description of itself.
</p>
<p><strong>Constraint:</strong> Must extend FileFilter</p>
*/
public interface DescribedFileFilter extends FilenameFilter, FileFilter {

	/** Return a human readable description of this filter */
	String getDescription();
}
