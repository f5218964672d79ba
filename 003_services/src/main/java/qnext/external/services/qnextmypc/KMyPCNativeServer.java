/*
 * Wraps a native server library through JNI. It loads and unloads the library, starts and stops
 * the server, sets its properties, hands it client sockets and registers callbacks for its events.
 * Native calls that return an int use 0 for success, and checkResult turns any other code into a
 * NativeIdException that carries that code. Callers must run serverLoad first. Most operations
 * then go through ensureLoaded, which fails with code 16 while the library is not loaded. The
 * client and property setters also need a started server and fail with code 12 otherwise.
 */
package qnext.external.services.qnextmypc;

import java.util.logging.Level;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.NativeCallback;
import qnext.external.services.qnextmypc.jni.NativeIdException;

/**
 * Application might use native library !
 */
public final class KMyPCNativeServer {
  
  /**
   * Ids passed to the native getProperty and setProperty calls.
   */
  public static final int PROP_ID_REMOTE_KBD_PTR = 1;
  public static final int PROP_ID_LOCAL_KBD_PTR = 2;
  public static final int PROP_ID_FRAME_ON_DRAG = 3;
  public static final int PROP_ID_PREFERED_POOL_TIME_OUT_LOW = 4;
  public static final int PROP_ID_PREFERED_POOL_TIME_OUT_HIGH = 5;

  /**
   * Ids passed to serverSetPropertyString.
   */
  public static final int SET_ID_STR_CACHE_DIR = 11;
  public static final int SET_ID_KILL_CLIENT_BY_NAME = 12;
  public static final int SET_ID_CLIENT_PERMISSION = 13;
  public static final int SET_ID_SERVER_JAR_VERSION = 14;

  /**
   * Ids for values read back; getApplicationManager uses GET_ID_APP_MANAGER through
   * serverGetPropertyString.
   */
  public static final int GET_ID_AUTH_CLIENT_COUNT = 21;
  public static final int GET_ID_APP_MANAGER = 22;

  /**
   * Event ids that addListener and removeListener accept only if getPosibleEvents lists them;
   * serverLoad registers for EVENT_ID_SERVER_CHANGE_STATE.
   */
  public static final int EVENT_ID_NEW_CLIENT = 31;
  public static final int EVENT_ID_REMOVE_CLIENT = 32;
  public static final int EVENT_ID_DELETE_SHARED_ITEM = 33;
  public static final int EVENT_ID_SERVER_CHANGE_STATE = 34;

  public static final int SERVER_STATE_START = 51;
  public static final int SERVER_STATE_STOP = 52;
  public static final int SERVER_STATE_UNDEFINED = 53;
  
  public static final int ID_ALL_CLIENTS = -1;
  public static final String FILE_EXT_CACHE = ".qn";
  
  /**
   * Its loaded state decides whether getLibraryStatus reports 0 or 16, and every ensureLoaded
   * check depends on that.
   */
  private final MyPCNativeLibrary nativeLibrary = new MyPCNativeLibrary();
  /**
   * Registered for server state changes once the library loads, and removed again on release.
   */
  private NativeCallback listener;
  
  /**
   * Native entry points; the callers here check the int results, where 0 means success and any
   * other value is an error code.
   */
  private native int addClient(KMyPCNativeSocket klientsocket, String groupname);
  private native int startServer();
  private native void stopServer();
  private native boolean isServerStarted();
  private native int getProperty(int id);
  private native int setProperty(int id, int property); 
  private native void killClients(int uid);
  
  private native int serverSetPropertyString(int id, String value);
  private native String serverGetPropertyString(int id);
  
  private native int registerNativeListener(int uid, NativeCallback listener);
  private native int unRegisterNativeListener(int uid, NativeCallback listener);
  private native int[] getPosibleEvents();
    
  KMyPCNativeServer(NativeCallback listener) {
    super();
    this.listener = listener;
  }

  /**
   * Does nothing when the library is already loaded, so repeated calls do not register the state
   * listener twice. A failed load throws code 6. If registering the listener then fails, the
   * library is released before the exception leaves: a NativeIdException keeps its code, and any
   * other Throwable becomes code 1.
   */
  final void serverLoad() throws NativeIdException {
    checkSecurityLink();
    if (true == nativeLibrary.isLoaded()) {
      // loaded OK, skip it
    } else {
      if (true != nativeLibrary.load()) {
        qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.NATIVE_LOAD_ERROR, Integer.toString(6));
        throw new NativeIdException(6);
      } else {
        try {
          addListener(EVENT_ID_SERVER_CHANGE_STATE, listener);
          qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.NATIVE_LOADED);
        } catch (NativeIdException nserv) {
          qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.NATIVE_LOAD_ERROR, Integer.toString(nserv.getId()));
          AppLogger.logException(nserv, LogLevel.SEVERE);
          serverRelease();
          throw nserv;
        } catch (Throwable catched) {
          qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.NATIVE_LOAD_ERROR, Integer.toString(1));
          AppLogger.logException(catched, LogLevel.SEVERE);
          serverRelease();
          throw new NativeIdException(1);
        }
      }
    }
  }

  /**
   * Controller semantic : catch exceptions.
   */
  final void serverRelease() {
    // Stopping the server and removing the listener may fail; those errors are only logged and the
    // library is unloaded anyway. The call does nothing when the library is not loaded.
    checkSecurityLink();
    if (false == nativeLibrary.isLoaded()) {
      // nothing to release
    } else {
      try {
        serverEnable(false);
        removeListener(EVENT_ID_SERVER_CHANGE_STATE, listener);
      } catch (Throwable catched) {
        AppLogger.logException(catched, LogLevel.SEVERE);
      }
      nativeLibrary.unload();
      qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.NATIVE_RELEASED);
    }
  }
  
  /**
   * Needs a started server. It then sets the cache directory, drag framing, jar version, low
   * timeout and high timeout in that order. The first nonzero result throws and leaves the later
   * properties unset.
   */
  final void setNativeServerProps(String str_cache_dir, boolean isDragOn, int high, int low)
throws NativeIdException {
    ensureServerStarted();
    int err = 0;
    //SET_ID_STR_CACHE_DIR = 11;
    err = serverSetPropertyString(SET_ID_STR_CACHE_DIR/*11*/, str_cache_dir);
    checkResult(err);
    //PROP_ID_FRAME_ON_DRAG = 3;
    setFrameOnDrag(isDragOn);
    //SET_ID_SERVER_JAR_VERSION=14;
    err = serverSetPropertyString(SET_ID_SERVER_JAR_VERSION/*14*/, KDynamicSource.JAR_VERSION);
    checkResult(err);
    //PROP_ID_PREFERED_POOL_TIME_OUT_LOW = 4;
    int err_low = setProperty(PROP_ID_PREFERED_POOL_TIME_OUT_LOW/*4*/, low);
    checkResult(err_low);
    //PROP_ID_PREFERED_POOL_TIME_OUT_HIGH = 5;
    int err_high = setProperty(PROP_ID_PREFERED_POOL_TIME_OUT_HIGH/*5*/, high);
    checkResult(err_high);
  }
  
  final void setPermissions(String str_permissions)  
throws NativeIdException {
    int err = 0;
    ensureServerStarted();
    //SET_ID_CLIENT_PERMISSION=13;
    err = serverSetPropertyString(SET_ID_CLIENT_PERMISSION/*13*/, str_permissions);
    checkResult(err);
 }
  
  /**
   * Hands the socket and owner string to the native server, which must already be started.
   */
  final void onNewClient(KMyPCNativeSocket klientsocket, String str_owner)  
throws NativeIdException {
    int err = 0;
    ensureServerStarted();
    err = addClient(klientsocket, str_owner);
    checkResult(err);
  }
  
  /**
   * killClients returns no code, so no result is checked here.
   */
  final void onKillClients(int uid)  
throws NativeIdException {
    ensureServerStarted();
    killClients(uid);
  }
  
  /**
   * Starting reports the native result directly. Stopping is tried twice, and code 12 is thrown if
   * the server still reports started after the second attempt.
   */
  final void serverEnable(boolean enable) throws NativeIdException {
    ensureLoaded();
    int err = 0;
    if (enable) {
      err = startServer();
    } else {
      stopServer();
      if (isServerStarted()) {
        AppLogger.logMessage("Cannot stop server properly first time", LogLevel.SEVERE, true);
        stopServer();
      }
      if (isServerStarted()) {
        AppLogger.logMessage("Cannot stop server properly second time", LogLevel.SEVERE, false);
        err = 12;
      }
    }
    checkResult(err);
  }
  
  /**
   * Needs only a loaded library, not a running server.
   */
  final String getApplicationManager() throws NativeIdException {
    ensureLoaded();
    return serverGetPropertyString(GET_ID_APP_MANAGER/*22*/);
  }
  
  /**
   * Returns false instead of throwing when the library is not loaded or the native query fails, so
   * it works as a plain status check.
   */
  final boolean serverIsStarted() {
    boolean isServerStarted = false;
    checkSecurityLink();
    int err = getLibraryStatus();
    if (0 == err) {
      try {
        isServerStarted = isServerStarted();
      } catch (Throwable catched) {
        AppLogger.logException(catched);
        //assume not started
      }
    }
    return isServerStarted;
  }
  
  private final void ensureServerStarted() throws NativeIdException {
    ensureLoaded();
    if (false == isServerStarted()) {
      throw new NativeIdException(12);
    }
  }
  
  private void setFrameOnDrag(boolean isOn)
throws NativeIdException {
    int err = 0;
    ensureServerStarted();
    if (serverIsStarted()) {
      err = setProperty(PROP_ID_FRAME_ON_DRAG, isOn? 1: 0);
    }
    checkResult(err);
  }
  
  /**
   * 16 means the library is not loaded; 0 means it is.
   */
  private int getLibraryStatus() {
    int err = 0;
    if (false == nativeLibrary.isLoaded()) {
      err = 16;
    } else {
      //ok
    }
    return err;
  }
  
  private void checkResult(int err) throws NativeIdException {
    if (0 != err) {
      throw new NativeIdException(err);
    } else {
      //every ok
    }
  }
  
  private void ensureLoaded() throws NativeIdException {
    checkSecurityLink();
    int err = getLibraryStatus();
    checkResult(err);
  }

  /**
   * Does nothing without a security manager; otherwise a SecurityException propagates when linking
   * the library path is not permitted.
   */
  private void checkSecurityLink() {
    SecurityManager manager = System.getSecurityManager();
    if (manager != null) {
      manager.checkLink(nativeLibrary.getLibraryPath());
    }
  }

  /**
   * Throws if the native server does not report the event as supported.
   */
  private void checkEventSupported(int uid)
throws NativeIdException {
    ensureLoaded();
    int posible_events[] = getPosibleEvents();
    boolean is_supported = false;
    // A null event array counts as no supported events. An unsupported id throws code 12, the same
    // code used for a stopped server.
    if (null != posible_events) {
      for (int i = 0; i < posible_events.length; i++) {
        if (uid == posible_events[i]) {
          is_supported = true;
          break;
        }
      }
    }
    if (false == is_supported) {
      throw new NativeIdException(12);
    }
  }

  /**
   * The event must be supported before unregistering; a nonzero native result is thrown with its
   * own code.
   */
  void removeListener(int uid, NativeCallback listener)
throws NativeIdException {
    ensureLoaded();
    checkEventSupported(uid);
    final int err = unRegisterNativeListener(uid, listener);
    if (0 != err) {
      throw new NativeIdException(err);
    }
    //ok
  }

  /**
   * The event must be supported before registering; a nonzero native result is thrown with its own
   * code.
   */
  void addListener(int uid, NativeCallback listener)
throws NativeIdException {
    ensureLoaded();
    checkEventSupported(uid);
    final int err = registerNativeListener(uid, listener);
    if (0 != err) {
      throw new NativeIdException(err);
    }
    //ok
  }
  
}
