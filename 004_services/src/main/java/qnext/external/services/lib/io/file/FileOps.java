package qnext.external.services.lib.io.file;

import com.qnext.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * File Operations.
 */
public final class FileOps
{
	/**
	 * The files at the passed top path only 
	 */
	public static final int LEVEL_ONE = 1;

	/**
	 * Two levels of depth from the top. Useful to cover one dir up and all
	 * files in the same dir as the top path.
	 */
	public static final int LEVEL_TWO = 2;
	
	public static final int OK = 0;
	public static final int ERR_DELETE_FAILED = -1;
	public static final int ERR_SECURITY = -2;
	public static final int ERR_UNKNOWN = -3;
	public static final int ERR_OTHER = -4;
	public static final int ERR_FAILED = -5;
	public static final int ERR_NOT_FOUND = -6;
	
	private static final boolean VERBOSE = false; 

	/**
	 * Creates the file or directory behind fp.
	 * 
	 * @return OK or ERR_FAILED or ERR_NOT_FOUND
	 */
	public static final int createFile(FilePath fp,
			boolean isDirectory,
			boolean afterCreate,
			boolean uniquify,
			KPath kfp)
	{
		// The return value only reflects the last step taken; with uniquify set it is replaced by
		// whether the final file exists.
		File fs = fp.getFile();
		boolean success = false;

		try
		{
			if (false == isDirectory)
			{
				// first create the parent directories, if needed
				if (afterCreate)
				{
					// mkdirs returns false when the directory already exists, so exists() is
					// checked as a second way to succeed.
					success = fs.getParentFile().mkdirs() || fs.getParentFile().exists();
				}
				else
				{
					success = true;
				}
				// only if the parent(s) exist, do we create the file
				if (true == success)
				{
					success = fs.createNewFile();
				}
			}
			else
			{
				if (afterCreate)
				{
					success = fs.mkdirs();
				}
				else
				{
		    	// this may well be a new directory to create,
		    	// need to create a unique name. If the name
		    	// is already in use, the command will fail.
		    	if (null != kfp)
		    	{
		    		// Only with a KPath is the name made unique; otherwise an existing directory
		    		// makes success stay false.
		    		fs = uniqueFile(fs);
		    	}
		    	
		    	if (null != fs &&
		    		false == fs.exists())
		    	{
		    		// if the parent dir doesn't exist, this is an error
		    		if (false == fs.getParentFile().exists())
		    		{
		    			// mkdir does not create parents, so a missing parent ends here before
		    			// anything is added to kfp.
		    			return ERR_NOT_FOUND;
		    		}
		    		
		    		// create the unique dir
		    		if (null != kfp)
		    		{
		    			// The child is recorded before mkdir runs, so kfp holds the name even if
		    			// mkdir then fails.
		    			kfp.addChild(fs.getName());
		    		}
		        success = fs.mkdir();
		    	}
				}
			}
		}
		catch (IOException ex)
		{
			Debug.logException(ex, Debug.ErrorLevel.WARNING);
		}
		
		if (uniquify)
		{
			// Any existing file counts as success here, including one that existed before this
			// call.
			success = fs.exists();
		}
		
		return success ? OK : ERR_FAILED;
	}
  
  /**
   * This function returns a unique file with a suffix if already exists under 
   * parent path.
   */
  public static final File uniqueFile(File numberedNameFile)
  {
  	File rslt = new File(numberedNameFile.getAbsolutePath());
	  long num = 2;
	  
  	if (true == rslt.isDirectory())
  	{
	  	// Numbering starts at 2 and stops at 999; once that is reached the name returned may still
	  	// exist.
	  	while (true == rslt.exists() && num < 1000)
	  	{
	  		String numberedName = 
	  			numberedNameFile.getAbsolutePath() + " " + "(" + num + ")";
	  		
	  		rslt = new File(numberedName);
	  		++num;
	  	}
  	}
  	else
  	{
	  	File parentDir = rslt.getParentFile();
	  	
	  	while (true == rslt.exists() && num < 1000)
	  	{
	  		String ext = FileUtil.getFileExtension(rslt);
	  		if (ext == null)
	  		{
	  			ext = "";
	  		}
	  		String name = numberedNameFile.getName();
	  		// Assumes the extension is the tail of the name, e.g. "a.txt" with "txt" gives "a" and
	  		// then "a (2).txt". With no extension the result ends with a bare dot.
	  		String strippedName = name.substring(0, name.length() - ext.length());
	  		if (strippedName.endsWith("."))
	  		{
	  			strippedName = strippedName.substring(0, strippedName.length() - 1);
	  		}
	  		String numberedName = 
	  			strippedName + " " + "(" + num + ")" + "." + ext;
	  		
	  		rslt = new File(parentDir, numberedName);
	  		++num;
	  	}
  	}
  	
  	return rslt;
  }
	
	/**
	 * Thin wrapper around java.io.File.renameTo().
	 * 
	 * @return OK or ERR_FAILED or ERR_NOT_FOUND or ERR_SECURITY
	 */
	public static final int renameFile(FilePath from, FilePath to)
	{
		File sfrom = from.getFile();
		File sto = to.getFile();
		
		if (false == sfrom.exists())
		{
			return ERR_NOT_FOUND;
		}
		
		
		int rslt = OK;
		
		try
		{
			// renameTo reports most failures through its return value; only SecurityException gets
			// its own code, and any other Throwable leaves the result at OK.
			boolean success = sfrom.renameTo(sto);
			rslt = success ? OK : ERR_FAILED;
		}
		catch (SecurityException ex)
		{
			Debug.logException(ex, Debug.ErrorLevel.WARNING);
			rslt = ERR_SECURITY;
		}
		catch (Throwable ex)
		{
			Debug.logException(ex, Debug.ErrorLevel.WARNING);
		}
		
		return rslt;
	}

	public static final int deleteFile(FilePath fp)
	{
		return deleteItem(fp, false);
	}

	public static final int deleteItem(FilePath fp, boolean isDir)
	{
		File fs = fp.getFile();
		int rslt;

		if (true == isDir)
		{
			rslt = deleteRecursive(fs);
		}
		else
		{
			rslt = deleteSingle(fs);
		}

		return rslt;
	}

	public static final int deleteEntry(File fs, boolean isDir)
	{
		return isDir ? deleteRecursive(fs) : deleteSingle(fs);
	}

	/**
	 * Returns OK (0) or one of the negative ERR_ codes; the existence and path checks run before
	 * any delete is tried.
	 */
	private static final int deleteSingle(File fs)
	{
		int rslt = 0;

		if (false == fs.exists())
		{
			rslt = ERR_NOT_FOUND;
			return rslt;
		}

		if (false == FilePath.isValidPath(fs))
		{
			rslt = ERR_SECURITY;
			return rslt;
		}

		try
		{
			boolean success = fs.delete();
	    if (!success)
	    {
	    	rslt = ERR_DELETE_FAILED;
	    }
		}
		catch (SecurityException se)
		{
			Debug.logException(se, Debug.ErrorLevel.WARNING);
			rslt = ERR_SECURITY;
		}
		catch (Throwable e)
		{
			Debug.logException(e, Debug.ErrorLevel.WARNING);
			rslt = ERR_UNKNOWN;
		}

		return rslt;
	}

	private static final int deleteRecursive(File fs)
	{
		int error = 0;

		if (true == fs.isDirectory())
		{
			File[] children = listFiles(fs, LEVEL_TWO);
	    if (children != null)
	    {
		    for (int i=0; i<children.length; i++)
		    {
		    	// Keeps deleting the remaining children after a failure, but only the first error
		    	// is returned.
		    	int subError = deleteRecursive(children[i]);

		    	// Return the first unsuccesful message.
		    	if ((subError != 0) && (error == 0))
		    	{
		    		error = subError;
		    	}
		    }
	    }
		}

		// A directory is deleted only when all its children went, since delete fails on a
		// non-empty directory.
		if (0 == error)
		{
			error = deleteSingle(fs);
		}
		return error;
	}

	/**
	 * Lists startDir and keeps the files that the selector accepts (all, if it
	 * is null).
	 */
	public static final Vector listFilteredFiles(
		final File startDir, 
		final int depth, 
		final FileSelector fs)
	{
		File[] arrFiles = listFiles(startDir, depth);
		
		if (null == arrFiles)
		{
			return null;
		}
		
		Vector v = new Vector(arrFiles.length);
		
		// Selector errors are logged and that file is skipped, so one bad entry does not stop the
		// listing.
		for (int Lp_Idx01 = 0;
					Lp_Idx01 < arrFiles.length;
					++Lp_Idx01)
		{
			File cur = arrFiles[Lp_Idx01];
			
			try
			{
				if (null == fs)
				{
					v.add(cur);
				}
				else if (fs.accept(cur))
				{
					v.add(cur);
				}
			}
			catch (Throwable t)
			{
				Debug.logException(t, Debug.ErrorLevel.INFO);
			}
		}
		
		return v;
	}
	
	/**
	 * Lists startDir through FileUtils.listFiles; null if it cannot be listed.
	 */
	public static final File[] listFiles(final File startDir, final int depth)
	{
		if (null == startDir)
		{
			return null;
		}
		
		File[] rslt = null;

		try
		{
			if ((true == FilePath.isDirectory(startDir)) &&
					startDir.exists())
			{
				rslt = FileUtils.listFiles(startDir, depth);
			}
			else
			{
				Debug.printMessage(
					"Try to list invalid item: " + startDir, 
					Debug.ErrorLevel.INFO, 
					true);
			}
		}
		catch (Throwable ex)
		{
			Debug.logException(ex, Debug.ErrorLevel.WARNING);
		}

		return rslt;
	}
	
	/**
	 * Copies a file through memory-mapped channels.
	 * @throws IOException
	 */
	public static void copyFile(File from, File to) throws IOException
	{
		FileChannel source = null;
		FileChannel destination = null;
		
		try
		{
			if (true == from.equals(to))
			{
				throw new IOException("Source and destination cannot be the same");
			}
			
			source = new FileInputStream(from).getChannel();
			destination = new FileOutputStream(to).getChannel();
			// The whole source is mapped at once, and a single write call may write less than size
			// bytes.
			long size = source.size();
			destination.write(source.map(FileChannel.MapMode.READ_ONLY, 0, size));
		}
		finally
		{
			if (source != null)
			{
				source.close();
			}
			if (destination != null)
			{
				destination.close();
			}
		}
	}
	
	/**
	 * creates a temporary file, in an unspecified directory.
	 * 
	 */
	public static File createTempFile(
		String name, 
		File fromOrMightBeSameDir)
	throws IOException
	{
		if (null == name)
		{
			name = "";
		}
	
		String target = null;
		
		// if this is a folder, we can create the file in it. If not, we create
		// the temp file in the parent folder.
		if (null != fromOrMightBeSameDir)
		{
			if (fromOrMightBeSameDir.isDirectory())
			{
				target = fromOrMightBeSameDir.getAbsolutePath();
			}
			else
			{
				target = new File(fromOrMightBeSameDir.getAbsolutePath()).getParent();
			}
		}
		
		// Falls back to fixed candidate directories when no hint is given or the hinted directory
		// is not writable.
		if ((null == fromOrMightBeSameDir) ||
				(null != fromOrMightBeSameDir &&
				 (false == FileOps.isWritableDir(target))))
		{
			String pathSeperator = ":";
			String fileSeperator = System.getProperty("file.separator");
		    if (FileOps.isWritableDir("" + fileSeperator  + "tmp"))
		    {
		    	target =
		        "" + fileSeperator  + "tmp";
		    }
		    else if (FileOps.isWritableDir("" + fileSeperator + "var" + fileSeperator + "tmp"))
		    {
		    	target = "" + fileSeperator + "var" + fileSeperator + "tmp";
		    }
		    else if (FileOps.isWritableDir("c" + pathSeperator + fileSeperator + "temp"))
		    {
		    	target = "c" + pathSeperator + fileSeperator + "temp";
		    }
		    else if (FileOps.isWritableDir("c" + pathSeperator + fileSeperator + "windows" + fileSeperator + "temp"))
		    {
		    	target = "c" + pathSeperator + fileSeperator + "windows" + fileSeperator + "temp";
		    }
		    else if (FileOps.isWritableDir("" + fileSeperator))
		    {
		    	target = "" + fileSeperator;
		    }
		    else if (FileOps.isWritableDir("."))
		    {
		    	target = ".";
		    }
		    else
		    {
		      throw new IOException("" +
		        "Could not find directory for temporary file");
		    }
		}
		
    File f = null;
    Random r = new Random();
    
    do 
    {
      // Masking clears the sign bit before the modulo, keeping val in 10000..99999.
      int val = (r.nextInt() & 0x7fffffff) % 90000 + 10000;
      
      f = new File(
          target,
          name + Integer.toString(val) + 
          ".tmp");
    } 
    while (f.exists());
    
    // Create a FileOutputStream this forces the creating of the file
    (new FileOutputStream(f)).close();
    
		return f;
	}
	
	private static boolean isWritableDir(String dir)
	{
	  File f = new File(dir);
	  if (f.isDirectory() && f.canWrite())
	  {
	    return true;
	  }
	  
	  return false;
	}
}
