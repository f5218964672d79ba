package qnext.external.services.lib.data.resource;

import java.io.File;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.ReadCursor;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.PathKey;
import qnext.external.services.lib.external.util.path.PathTree;

import sun.awt.shell.ShellFolder;

/**
 * Implement transformation logical\old path in and out from physical file.
 * Ensures generation of unique logical paths for duplicate entries and
 * path reversibility. Contains logical path tree. Does not intended for
 * fast access.
 */

public class FileSystemRoot extends PathTree {
	private static final boolean checkExists = false; 

	private static final char nullChar = '\u0000';
	private final PathKey rootPath;
	// -- Construction
	
	/** Creates a new tree with single root node
	 * @param rootTag - object of the type Object to serve as user symbol, 
	 * can be an integer or string or anything else.
	 * This parameter is obligatory even if otherwise unused.*/
	public FileSystemRoot(Object rootTag) {
		rootPath = new PathKey(rootTag);
	}

	// Factories
	
	/** Registers an absolute, existing file system item under a unique name. */
	public final boolean isRegisteredFile(File file) {
		if (false == file.isAbsolute()) {
			throw new IllegalArgumentException("Path should be absolute: " + file.getPath());
		}
		if (false == file.exists()) {
			throw new IllegalArgumentException("Path does not exist: " + file.getPath());
		}
		if (false == FilePath.isFileSystemItem(file)) {
			throw new IllegalArgumentException("Path should be file system item: " + file);
		}
		// ShellFolder is replaced by a plain File
		if (file instanceof ShellFolder) {
			file = new File(file.getAbsolutePath());
		}
		PathKey path = fileToPath(file);
		File itemNew = pathToFile(path);
		if ((itemNew.exists() != file.exists()) || (false == file.equals(itemNew))) {
			Debug.printMessage("Backward existing check failed: " +
					"path=" + path + "; " +
					"itemOrg=" + itemNew.getPath() + "; " +
					"itemNew=" + file.getPath(),
					Debug.ErrorLevel.INFO, true);
		}
		return super.attachKey(path, createUniqueName((String)path.getLastPathComponent()));
	}

	public boolean unregisterFile(File file) {
		return super.removeFile(fileToPath(file), false);
	}
	
	private PathKey createUniqueName(String ideal) {
		PathKey key = null;
		int groping = -1;
		String suggested = ideal;
		
		do {
			suggested = FileUtil.formatName(suggested, groping, -1, nullChar);
			key = new PathKey(rootPath, suggested);
			groping++;
			if (groping > 200) {
				throw new IllegalStateException("Cannot create a valid name after 200 iterations:"
						+ " " + suggested);
			}
		} while (null != super.getKey(key, true));
		
		return key;
	}

	// -- Interface
	/* PathTree methods are not package-global by design so I expose only 
	 * dedicated ones. */
	
	/** Returns {@link File} object constructed using underlying logical path. */
	public final File toFile(PathKey pathKey) {
		
		PathKey registeredNode = super.find(pathKey, false);
		if (null == registeredNode) {
			return null;
		} else {
			return pathToFile(registeredNode);
		}
	}
	
	/** Looks up the PathKey of the file in the tree.
	 * Returns registered PathKey or null if nothing was found.
	 */	
	public final PathKey findPath(File file) {
		return super.find(fileToPath(file), true);
	}
	
	/** Removes a {@link PathKey} from the tree. */	
	public final boolean removePath(PathKey path) {
		return super.removeKey(path, true /* checkExists */);
	}
	
	// -- Implementation
	
	
	private static final File pathToFile(PathKey path) {
		StringBuffer fullPath = new StringBuffer();
		ReadCursor cursor = path.getCursor();
		while (cursor.matches(1)) {
			fullPath.append(cursor.next());
			fullPath.append(Desktop.fileSeparator);
		}
		return new File(fullPath.toString());
	}
	
	private static final PathKey fileToPath(File file) {
		// ShellFolder is replaced by a plain File
		if (file instanceof ShellFolder) {
			file = new File(file.getAbsolutePath());
		}
		return buildPath(null, file);
	}
	private static final PathKey buildPath(PathKey child, File file) {
		
		File parent = file.getParentFile();
		if ((null != parent) && (false == FilePath.isRoot(file))) {
			child = buildPath(child, file.getParentFile());
		}
		if ((parent == null) || true == FilePath.isRoot(file)) {
			// only root reaches this code
			child = new PathKey(child, file.getPath());
		} else {
			child = new PathKey(child, file.getName());
		}
		return child;
	}
	
	/** Returns whether the path is present in the tree. */
	public boolean hasPath(PathKey file) {
		return (null != getKey(file, true));
	}

	@Override
	public String toString() {
		return "Root path: " + rootPath + "\n" +  super.toString();
	}
} // end of class
