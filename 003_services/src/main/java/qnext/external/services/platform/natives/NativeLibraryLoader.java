package qnext.external.services.platform.natives;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a native library from a folder once and runs the static JNI set-up of its classes. A JVM
 * cannot unload a library, so unload only marks it released; a later load runs the set-up again.
 */
public abstract class NativeLibraryLoader
{
  private final String directory;

  private final String libraryName;

  private boolean loaded = false;

  /**
   * Paths already passed to System.load. The set is shared by all loaders, so one file is loaded
   * at most once per JVM.
   */
  private static final Set<String> systemLoadedPaths = new HashSet<String>();

  protected NativeLibraryLoader(final String directory, final String libraryName)
  {
    this.directory = directory;
    this.libraryName = libraryName;
  }

  public final synchronized boolean isLoaded()
  {
    return loaded;
  }

  /**
   * Loads the library file of this platform from the folder, then runs initNatives; false when the
   * file cannot be loaded or the set-up reports an error.
   */
  public final synchronized boolean load()
  {
    if (loaded)
    {
      return true;
    }
    try
    {
      // The class lock guards the shared set, because the method's own lock covers only this
      // instance.
      synchronized (NativeLibraryLoader.class)
      {
        final String path = new File(directory, System.mapLibraryName(libraryName)).getAbsolutePath();
        if (false == systemLoadedPaths.contains(path))
        {
          System.load(path);
          systemLoadedPaths.add(path);
        }
      }
      // Runs on every load, also after unload: the file stays loaded, but the set-up must run
      // again.
      loaded = (0 == initNatives());
    }
    catch (final Throwable exc)
    {
      // Throwable also covers UnsatisfiedLinkError from System.load and errors thrown by
      // initNatives.
      loaded = false;
    }
    return loaded;
  }

  public final synchronized void unload()
  {
    loaded = false;
  }

  /** Static JNI set-up of the library's classes; 0 on success. */
  protected abstract int initNatives();
}
