/*
 * Finds, creates and checks the cache folder, a "MyPCCache" directory under the account path that
 * HTTPAPI reports, and reads the screen color depth. prepareCacheFolder first gets the folder
 * location from getCacheFolder. It then removes any plain file that has the folder's name, creates
 * the directory if it is missing, and tests that it can be written to before it returns the path.
 * Every failure is logged, and the caller gets null instead of an exception.
 */
package qnext.external.services.qnextmypc.web;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.services.api.HTTPAPI;

/**
 * Helper class for the applet cache folder
 * 
 */
public final class CacheFolder
{
  /** Cache folder name. */
  private static final String CACHE_FOLDER_NAME = "MyPCCache";

  /**
   * Get the current (system) color depth.
   * 
   * @return the current (system) color depth.
   */
  public static int 
  getColorDepth ()
  {
    // Stays 0 whenever the toolkit call below throws, so callers must treat 0 as "unknown" rather
    // than a real depth.
    int colorDepth = 0;

    try
    {
      colorDepth = Toolkit.getDefaultToolkit ()
                          .getColorModel ()
                          .getPixelSize ();
    }
    catch (final Exception exception)
    {
      MyPCTrace.logException (exception);
    }
    catch (final Error error)
    {
      // Errors are logged and swallowed as well, so a failing AWT call never reaches the caller.
      MyPCTrace.logError (error);
    }
    
    return  colorDepth;
  }
  
  /**
   * Adjust all the necessary folders for the applet cache.
   * 
   * @return the path of the applet cache folder, or null if it is not usable.
   */
  public static String 
  prepareCacheFolder (final HTTPAPI httpAPI)
  {
    final File cacheFolder = getCacheFolder (httpAPI);

    if (null == cacheFolder)
    {
      return (null);
    }

    // A regular file with the folder's name would make mkdirs fail, so it is removed first. The
    // delete result is not checked because the exists/isDirectory test further down catches a
    // failed delete.
    if ((true == cacheFolder.exists ()) &&
        (false == cacheFolder.isDirectory ()))
    {
      AppLogger.log ("File with the cache folder name exist. It will be deleted: " + cacheFolder,
                    LogLevel.ERROR,
                    false);
        
      cacheFolder.delete ();
    }
    
    if (false == cacheFolder.exists ())
    {
      // mkdirs also creates missing parents. Its return value is ignored because the next
      // condition checks the result again.
      cacheFolder.mkdirs ();
    }
    
    if ((false != cacheFolder.exists ()) &&
        (false != cacheFolder.isDirectory ()))
    {
      try
      {
        // Write probe: the folder counts as usable only if a temp file can be created in it and
        // then deleted again.
        final File file = File.createTempFile ("MyPCTemp", ".qn", cacheFolder);
        
        // The expression comes down to "file is non-null and was deleted". Any other case is
        // reported as missing write permission.
        if (1 == ((null != file) && (file.delete()) ? 1 : 0))
        {
          return (cacheFolder.getPath ());
        }
        else
        {
          AppLogger.log ("There no write permission in the cache folder: " + cacheFolder,
                        LogLevel.ERROR,
                        true);
        }
      }
      catch (final IOException exc)
      {
        AppLogger.logException (exc, LogLevel.ERROR);
      }
    }
    else
    {
      AppLogger.log ("Cannot create valid cache directory: " + cacheFolder,
                    LogLevel.ERROR,
                    false);
    }

    return (null);              
  }
  
  /**
   * Returns the "MyPCCache" child only when the account path is non-null, exists and is a
   * directory. The child itself is neither created nor checked here, and any other case logs the
   * path and returns null.
   */
  public static File 
  getCacheFolder (final HTTPAPI httpAPI)
  {
    final String path = httpAPI.getAccountPath ();
    final File basePath = ((null != path) ? new File (path) : null);
    
    if ((null != basePath) &&
        (false != basePath.exists ()) &&
        (false != basePath.isDirectory ()))
    {
      return (new File (path, CACHE_FOLDER_NAME));
    }
    
    AppLogger.log ("Invalid base cache path: " + path,
                  LogLevel.ERROR,
                  false);
    
    return (null);
  }
}
