package qnext.external.services.lib.io.file;

import com.qnext.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.debug.DebugLog;
import qnext.external.services.debug.DebugLog.ErrorLevel;
import qnext.external.services.lib.file.FileUtil;
import qnext.external.services.lib.core.file.item.DirectoryCallback;
import qnext.external.services.lib.core.file.item.FileItem;

/**
 * Helpers for creating, renaming, deleting, listing and copying files.
 * 
 */
public final class FileOps {

	/**
	 * Listing mode: files
	 */
	public static final int MODE_FILES = 1;

	/**
	 * Listing mode: directories
	 */
	public static final int MODE_DIRECTORIES = 2;

	/*
	 * Result codes returned from certain methods.
	 */
	public static final int RESULT_OK = 0;
	public static final int ERROR_DELETE_FAILED = -1;
	public static final int ERROR_NOT_ALLOWED = -2;
	public static final int ERROR_EXCEPTION = -3;
	public static final int ERROR_INVALID = -4;
	public static final int ERROR_FAILED = -5;
	public static final int ERROR_NOT_FOUND = -6;

	/**
	 * debug
	 */
	private static final boolean DEBUG = false;

	/**
	 * Create a new file or directory.
	 * 
	 * @param file
	 *            The file or directory to be created.
	 * @param isDirectory
	 *            If <code>true</code>, it will be a directory. Otherwise it
	 *            will be a plain file.
	 * @param forcePath
	 *            If <code>true</code> and <code>isDirectory</code> is
	 *            <code>true</code>, all missing directories will get created.
	 *            If <code>true</code> and <code>isDirectory</code> is
	 *            <code>false</code>, all missing directories up to the parent
	 *            will be created.
	 * @param returnEffective
	 *            If <code>true</code>, the result only reflects whether the
	 *            file or directory exists afterwards.
	 * @param callback
	 *            Optional callback. If set when creating a single directory,
	 *            a unique name is chosen and passed to the callback before
	 *            the directory is created.
	 * @return A negative result indicates an error.
	 */
	public static final int create(final FileItem file, final boolean isDirectory,
			final boolean forcePath, final boolean returnEffective,
			final DirectoryCallback callback) {
		boolean createOk = false;

		File f = file.getFile();

		try {
			if (!isDirectory) {
				if (forcePath) {
					// mkdirs returns false when the parent already exists, so an existing parent
					// directory also counts as success.
					createOk = f.getParentFile().mkdirs() || f.getParentFile().isDirectory();
				} else {
					createOk = true;
				}
				if (true == createOk) {
					// Returns false when the file already exists, so without returnEffective an
					// existing file is reported as ERROR_FAILED.
					createOk = f.createNewFile();
				}
			} else {
				if (forcePath) {
					createOk = f.mkdirs();
				} else {
					if (null != callback) {
						//Check for existence of other directories in the same parent path
						f = uniqueFile(f);
					}
					// uniqueFile gives up after 998 tries and may return a name that still exists;
					// then nothing is created and the result stays failed.
					if (null != f && false == f.exists()) {
						if (false == f.getParentFile().exists()) {
							return ERROR_NOT_FOUND;
						}
						if (null != callback) {
							callback.onCreate(f.getName());
						}
						createOk = f.mkdir();
					}
				}
			}
		} catch (IOException io) {
			DebugLog.logException(io, ErrorLevel.INFO);
		}
		if (returnEffective) {
			// Overrides every earlier outcome, including a caught IOException, so a pre-existing
			// target reports RESULT_OK.
			createOk = f.exists();
		}
		return createOk ? RESULT_OK : ERROR_FAILED;
	}

	/**
	 * Returns a unique file based on defined increment pattern.
	 * 
	 * @param file
	 *            The file to be checked for existence
	 * @return A file name based on <code>file</code>, but with an appended
	 *         number of the pattern <code>filename (2).ext</code>.
	 */
	public static final File uniqueFile(File file) {
		String filename = file.getAbsolutePath();
		File newFile = new File(filename);
		long counter = 2;
		if (newFile.isDirectory()) {
			// Counter stops at 999, so at most "name (999)" is tried and the last candidate is
			// returned even if it exists.
			while (true == newFile.exists() && counter < 1000) {
				newFile = new File(file.getAbsolutePath() + " (" + counter + ")");
				counter++;
			}
		} else {
			String ext = null;
			String name = null;
			File parent = newFile.getParentFile();
			while (true == newFile.exists() && counter < 1000) {
				ext = FileUtil.getExtension(newFile);
				if (null == ext) {
					ext = "";
				}
				name = file.getName();
				// Strips the extension from the original name, not the candidate, so numbers never
				// accumulate: "a.txt" gives "a (2).txt", then "a (3).txt".
				name = name.substring(0, name.length() - ext.length());
				if (name.endsWith(".")) {
					name = name.substring(0, name.length() - 1);
				}
				// For a name without an extension this still appends a trailing dot, e.g. "readme
				// (2).".
				newFile = new File(parent, name + " (" + counter + ")" + "." + ext);
				counter++;
			}
		}
		return newFile;
	}

	/**
	 * Rename a file or directory.
	 * 
	 * @param oldpath
	 *            Source
	 * @param newpath
	 *            Dest
	 * @return A result indicated as one of the error codes.
	 */
	public static final int rename(final FileItem oldpath, final FileItem newpath) {
		int result = RESULT_OK;
		File oldname = oldpath.getFile();
		File newname = newpath.getFile();

		if (false == oldname.exists()) {
			return ERROR_NOT_FOUND;
		}

		boolean renameOk = false;
		try {
			renameOk = oldname.renameTo(newname);
			// renameTo reports failure only through its return value; any other exception leaves
			// result at RESULT_OK because only SecurityException changes it.
			result = renameOk ? RESULT_OK : ERROR_FAILED;
		} catch (SecurityException se) {
			DebugLog.logException(se, ErrorLevel.INFO);
			result = ERROR_NOT_ALLOWED;
		} catch (Throwable t) {
			DebugLog.logException(t, ErrorLevel.INFO);
		}
		return result;
	}

	/**
	 * Deletes a file or directory.
	 * 
	 * @param file
	 *          Deletion target
	 * @return A result indicated as one of the error codes.
	 */
	public static final int delete(final FileItem file) {
		return delete(file, false);
	}

	/**
	 * Deletes a file or directory.
	 * 
	 * @param file Deletion target
	 * @param allowRecursive If <code>true</code>, non-empty directories are
	 *        to be deleted as well
	 * @return A result indicated as one of the error codes.
	 */
	public static final int delete(final FileItem file, final boolean allowRecursive) {
		// Delete file or directory
		File f = file.getFile();
		if (allowRecursive) {
			return deleteRecursive(f);
		} else {
			return deleteFile(f);
		}
	}

	/**
	 * Deletes a file or directory.
	 * 
	 * @param file
	 *          Deletion target
	 * @param recursive
	 *          If <code>true</code>, non-empty directories are to be deleted as well
	 * @return A result indicated as one of the error codes.
	 */
	public static final int delete(File file, boolean recursive) {
		if (recursive) {
			return deleteRecursive(file);
		} else {
			return deleteFile(file);
		}
	}
	
	/**
	 * Deletes a single file or empty directory.
	 * 
	 * @param f Deletion target
	 * @return A result indicated as one of the error codes.
	 */
	private static final int deleteFile(File f) {
		int result = RESULT_OK;
		boolean deleteOk = false;

		if (false == f.exists()) {
			return ERROR_NOT_FOUND;
		}

		if (false == FileItem.isDeletable(f)) {
			return ERROR_NOT_ALLOWED;
		}

		try {
			deleteOk = f.delete();
			result = deleteOk ? RESULT_OK : ERROR_DELETE_FAILED;

		} catch (SecurityException se) {
			DebugLog.logException(se, ErrorLevel.INFO);
			result = ERROR_NOT_ALLOWED;
		} catch (Throwable t) {
			DebugLog.logException(t, ErrorLevel.INFO);
			result = ERROR_EXCEPTION;
		}
		return result;
	}

	/**
	 * Deletes a file, or a directory together with its listed contents.
	 * 
	 * @param f Deletion target
	 * @return The first error met, or the result of deleting <code>f</code>.
	 */
	private static final int deleteRecursive(final File f) {
		int result = RESULT_OK;
		int delRes;
		File[] files;

		/*
		 * First fetch all files in case of directories, then call deleteFile().
		 */
		if (true == f.isDirectory()) {
			// Children must be removed first because deleteFile can only remove an empty
			// directory.
			for (int m = MODE_FILES; m <= MODE_DIRECTORIES; m++) {
				files = listFiles(f, m);
				if (files != null) {
					for (int i=0; i<files.length; i++) {
						delRes = deleteRecursive(files[i]);
						// Keeps the first error but continues deleting the remaining children; the
						// directory itself is then left in place.
						if (delRes != RESULT_OK && result == RESULT_OK) {
							result = delRes;
						}
					}
				}
			}
		}
		if (result != RESULT_OK) {
			return result;
		}
		return deleteFile(f);
	}

	/**
	 * Lists files in a directory and filter selected ones. Exceptions thrown
	 * by the filter are logged and the item is skipped.
	 * 
	 * @param dir 	Directory to be listed.
	 * @param mode	 	Mode, according to the constants <code>MODE_*</code>.
	 * @param filter 	File filter or <code>null</code> if no filter is used.
	 * @return A subset of files in the directory or <code>null</code> when an error occurs.
	 */
	public static final Vector listFilesFiltered(final File dir, final int mode, final DescribedFileFilter filter) {
		File[] f = listFiles(dir, mode);
		if (null == f) {
			return null;
		}
		Vector fileList = new Vector(f.length); 
		for (int i = 0; i < f.length; i++) {
			try {
				// A filter that throws only drops that one item; the listing still returns the
				// rest.
				if (null == filter || filter.accept(f[i])) {
					fileList.add(f[i]);
				}
			} catch (Throwable t) {
				DebugLog.logException(t, ErrorLevel.WARNING);
			}
		}
		return fileList;
	}

	/**
	 * Lists the items of a directory.
	 * 
	 * @param dir Directory to be listed.
	 * @param mode Mode, according to the constants <code>MODE_*</code>.
	 * @return The listed items or <code>null</code> when the directory is
	 *         invalid or an error occurs.
	 */
	public static final File[] listFiles(final File dir, final int mode) {
		if (null == dir) {
			return null;
		}
		try {
			if (true == FileItem.isValidItem(dir) && true == dir.exists()) {
				return FileUtils.listFiles(dir, mode);
			} else {
				DebugLog.log("Try to list invalid item: " + dir, ErrorLevel.WARNING, true);
				return null;
			}
		} catch (Throwable t) {
			DebugLog.logException(t, ErrorLevel.INFO);
			return null;
		}
	}

    /**
     * Copies a file from source to destination.
     * 
     * @param source
     *            the file object of the previous existing source file
     * @param dest 
     *            the file object of the destination file
     */

	public static void copyFile(File source, File dest) throws IOException {
		FileChannel in = null, out = null;
		try {
			// Opening the output first would truncate the source when both are the same file, so
			// equal paths are rejected before any stream is opened.
			if (true == source.equals(dest)) {
				throw new IOException("Source and destination cannot be the same");
			}
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
	
			long size = in.size();
			// Maps the whole source at once; a single write is used, so a partial write would go
			// unnoticed.
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
	
			out.write(buf);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Creates an empty temporary file using the given prefix and directory.
	 * The directory specified must exist and be a writable directory.
	 * The file is not marked for automatic deletion, but must be manually 
	 * deleted.
	 * 
	 * @param prefix 
	 *            prefix before random number (may be empty or null)
	 * @param dir 
	 *            directory in which to create temporary file. If this is
	 *            <code>null</code>, then use the system temporary directory.
	 * @return a <code>File<code> object to the new temporary file.
	 * @throws IOException
	 *             if file cannot be created
	 */
	public static File createTempFile(String prefix, File dir)
			throws IOException {
		String filePrefix = prefix == null ? "" : prefix;
		String tempDir = null;
		if (dir != null) {
			if (dir.isDirectory()) {
				tempDir = dir.getAbsolutePath();
			}
			else {
				//get parent dir
				File dir2 = new File(dir.getAbsolutePath());
				tempDir = dir2.getParent();
			}
		}
		// A non-directory dir falls back to its parent; if that is null or not writable, the fixed
		// candidates are tried in order.
		if (dir == null || (dir != null && !isWritableDir(tempDir))) {
			//  could not find the temp dir passed in.  Try others that ought be valid
			String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

			if (isWritableDir(fileSeparator + "tmp")) //$NON-NLS-1$
				tempDir = fileSeparator + "tmp"; //$NON-NLS-1$
			else if (isWritableDir(fileSeparator + "var" + fileSeparator //$NON-NLS-1$
					+ "tmp")) //$NON-NLS-1$
				tempDir = fileSeparator + "var" + fileSeparator + "tmp"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (isWritableDir("c:" + fileSeparator //$NON-NLS-1$
					+ "temp")) //$NON-NLS-1$
				tempDir = "c:" + fileSeparator + "temp"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (isWritableDir("c:" + fileSeparator //$NON-NLS-1$
					+ "windows" + fileSeparator + "temp")) //$NON-NLS-1$ //$NON-NLS-2$
				tempDir = "c:" + fileSeparator + "windows" //$NON-NLS-1$ //$NON-NLS-2$
						+ fileSeparator + "temp"; //$NON-NLS-1$
			else if (isWritableDir(fileSeparator))
				tempDir = fileSeparator;
			else if (isWritableDir(".")) //$NON-NLS-1$
				tempDir = "."; //$NON-NLS-1$
			else
				throw new IOException(
				"Could not find directory for temporary file");
		}
		Random rand = new Random();
		File newFile = null;
		do {
			// Masking the sign bit keeps the value non-negative so the modulo stays within
			// 0..89999, giving names from 10000 to 99999.
			int index = rand.nextInt() & Integer.MAX_VALUE;
			index = (index % 90000) + 10000; // five-digit number
			newFile = new File(tempDir, filePrefix
					+ Integer.toString(index) + ".tmp");//$NON-NLS-1$ 
		} while (newFile.exists());
		// Opening and closing an output stream creates the file empty on disk.
		FileOutputStream out = new FileOutputStream(newFile);
		out.close();
		return newFile;
	}

	/** 
	 * checks to see if the provided string is a directory and if it is writeable
	 * @param dir directory path
	 * @return returns true if it is a writable directory.
	 **/
	private static boolean isWritableDir(final String dir) {
		File dirFile = new File(dir);
		return dirFile.isDirectory() && dirFile.canWrite();
	}
}
