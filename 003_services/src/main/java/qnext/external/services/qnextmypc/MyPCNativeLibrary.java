/*
 * Locates and initializes the native MyPC server library in the platform data directory.
 * getLibraryPath builds the absolute library path once and caches it. initNatives sets up the
 * static native parts of the option pane and socket classes and returns the first error code.
 */
package qnext.external.services.qnextmypc;

import java.io.File;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.platform.natives.NativeLibraryLoader;
import qnext.external.services.platform.system.info.ProtocolChecker;
import qnext.external.services.qnextmypc.jni.KMyPCNativeOptionPane;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;

public class MyPCNativeLibrary extends NativeLibraryLoader {
  
  private static final String LIBRARY_NAME = "QnextMyPCServerDll";

  private String cachedLibraryPath = null;

  public MyPCNativeLibrary() {
    super(ProtocolChecker.getDataDirectory(), LIBRARY_NAME);
  }

  public final String getLibraryPath() {
    if (null == cachedLibraryPath) {
      // System.mapLibraryName adds the platform prefix and suffix; on Windows, for example, the
      // file is QnextMyPCServerDll.dll.
      cachedLibraryPath =
          new File(ProtocolChecker.getDataDirectory(), System.mapLibraryName(LIBRARY_NAME))
          .getAbsolutePath();
    }
    return cachedLibraryPath;
  }
  
  @Override
  protected int initNatives() {
    // The socket class is initialized only if the option pane succeeded. The first nonzero code is
    // logged and returned, and 0 means both succeeded.
    int err = 0;
    err = KMyPCNativeOptionPane.initStatic();
    if (0 != err) {
      AppLogger.logMessage("KMyPCNativeOptionPane init static failed: " + err, LogLevel.SEVERE, true);
    } else {
      //ok
      err = KMyPCNativeSocket.initStatic();
      if (0 != err) {
        AppLogger.logMessage("KMyPCNativeSocket init static failed: " + err, LogLevel.SEVERE, true);
      } else {
        //ok
      }
    }
    return err;
  }

}
