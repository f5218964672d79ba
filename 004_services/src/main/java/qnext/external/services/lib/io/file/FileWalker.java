/*
 * Walks a directory tree in two ways: walk hands each listed entry to a FileAction, while reduce
 * drives a ContainerAccessor through getAt once, transform per folder, insertAt per non-folder
 * entry and setAt once at the end. Both list through FileOps with the selector that also gates
 * each folder, and stop descending once the next depth would reach maxDepth; reduce polls isReady
 * and abandons the walk as soon as it is true.
 */
package qnext.external.services.lib.io.file;

import java.io.File;
import java.util.List;
import java.util.Vector;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.ContainerAccessor;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * Walks directory trees.
 */
public final class FileWalker
{
	public static void walk(File dir, FileAction action, FileSelector fs, final int maxDepth)
	{
		walkDepth(dir, action, fs, 0, maxDepth);
	}
	
	private static void walkDepth(
		File dir, 
		FileAction action, 
		FileSelector fs, 
		final int curDepth,
		final int maxDepth)
	{
		// file does not fit our criteria...
		if ((null != fs) && (false == fs.accept(dir)))
		{
			// A rejected folder, the root included, is neither listed nor walked.
			return;
		}
		
		List files = 
			FileOps.listFilteredFiles(dir, FileOps.LEVEL_ONE, fs);
		
		if (null == files)
		{
			Debug.printMessage(
				"Cannot list folder: " + dir.getPath(), 
      	Debug.ErrorLevel.INFO, 
      	false);
			return;
		}

		
		for (int Lp_Idx01 = 0; 
					Lp_Idx01 < files.size(); 
					++Lp_Idx01)
		{
			File f = (File)files.get(Lp_Idx01);
	    try
	    {
	    	action.process(f, curDepth);
	      
	    	boolean isDir = FilePath.isDirectory(f);
	      // Depth is 0 for the root's children, so maxDepth 2 visits the children and
	      // grandchildren only.
	      if ((true == isDir) &&
	      		(curDepth + 1 < maxDepth))
	      {
	        walkDepth(f, action, fs, curDepth + 1, maxDepth);
	      }
	    }
	    catch (Throwable ex)
	    {
	    	// A failing entry is only reported, and the loop moves on to the next one.
	    	Debug.printMessage(
	    		"File Process failed on: " + f.getPath(), 
	      	Debug.ErrorLevel.INFO, 
	      	false);
	    }
	  }
	}
	
	/**
	 * Same as reduce with a listing level of FileOps.LEVEL_TWO.
	 */
	public static Object walkReduce(
		File root, 
		ContainerAccessor handler, 
		FileSelector fs,
		final int listingLevel)
	{
		// Passes FileOps.LEVEL_TWO as the listing depth and this method's listingLevel as
		// maxDepth.
		return reduce(
			root, 
			handler, 
			fs, 
			FileOps.LEVEL_TWO,
			listingLevel);
	}
	
	/**
	 * Starting at the passed dir, walks recursively into the folder tree.
	 */
	public static Object reduce(
			final File dir, 
			final ContainerAccessor processingContainer, 
			final FileSelector fs, 
			final int listingLevel,
			final int maxDepth)
	{	
		// each directory level costs one stack frame; maxDepth bounds the recursion
		Object rslt = processingContainer.getAt(dir, 0);

		reduceDir(
			dir, 
			processingContainer, 
			fs, 
			rslt, 
			listingLevel,
			0,
			maxDepth); 
		
		// setAt gets the value from getAt, not the result of reduceDir, and its return becomes the
		// result of reduce.
		rslt = processingContainer.setAt(dir, 0, rslt);
		
		return rslt;
	}
	
	private static Object reduceDir(
		File dir,
		ContainerAccessor processingContainer,
		FileSelector filter,
		Object accumulator,
		final int listingLevel,
		final int curDepth,
		final int maxDepth)
		{
			// The same check runs before and after each entry below, so a reset can stop the walk
			// midway.
			if (processingContainer.isReady())
			{
				return null;
			}
			
			// file does not fit our criteria...
			if ((null != filter) && 
					(false == filter.accept(dir)))
			{
				return null;
			}
			
			Vector files = 
				FileOps.listFilteredFiles(dir, listingLevel, filter);
			
			if (null == files)
			{
				Debug.printMessage(
					"Cannot list folder: " + dir.getPath(), 
	      	Debug.ErrorLevel.INFO, 
	      	false);
				return null;
			}
			
			try
			{
				// transform sees this folder's whole filtered listing before any entry is visited;
				// if it throws, the subtree is skipped.
				accumulator = 
					processingContainer.transform(
						dir, 
						files, 
						curDepth, 
						accumulator);
			}
			catch (RuntimeException ex)
			{
				Debug.logException(ex, Debug.ErrorLevel.INFO);
				Debug.printMessage(
					"File Process failed on dir: " + dir.getPath(), 
	      	Debug.ErrorLevel.INFO, 
	      	false);
				return null;
			}
			
			for (int Lp_Idx01 = 0; 
						Lp_Idx01 < files.size(); 
						++Lp_Idx01)
			{
				File f = (File)files.get(Lp_Idx01);
		    try
		    {
		    	boolean isDir = FilePath.isDirectory(f);
		      
		      if (processingContainer.isReady())
		      {
		      	return null;
		      }
		      
		      if (true == isDir)
	      	{
	    			// guard against too big recursion depth
	    			if (curDepth + 1 < maxDepth)
	    			{
	    				// The subfolder's result is dropped; every child starts from the
	    				// accumulator this folder got from transform.
	    				reduceDir(
	    					f, 
	    					processingContainer,
	    					filter,
	    					accumulator,
	    					listingLevel,
	    					curDepth + 1,
	    					maxDepth);
	    			}
	      	}
		      else
		      {
		      	// Folders past maxDepth reach neither insertAt nor transform.
		      	processingContainer.insertAt(f, curDepth, accumulator);
		      }
		      
		      if (processingContainer.isReady())
		      {
		      	return null;
		      }
		    }
		    catch (Exception ex)
		    {
		    	Debug.logException(ex, Debug.ErrorLevel.INFO);
			    Debug.printMessage(
			    	"File Process failed on: " + f.getPath(), 
	      		Debug.ErrorLevel.INFO, 
	      		false);
		    }
		  }
			
			return accumulator;
		}
}
