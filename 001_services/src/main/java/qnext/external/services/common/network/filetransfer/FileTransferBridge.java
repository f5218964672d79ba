/*
 * Finds the file transfer class by name through reflection on first use, and lets callers create
 * it, initialise it and ask it to confirm a view without referring to it directly. ensureLoaded
 * resolves the class and its two methods once. Each other method calls it first and does nothing,
 * or returns null, when the class could not be found. Failures are logged, not thrown.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.lang.reflect.Method;

import qnext.external.services.develop.log.ErrorLog;
import qnext.services.api.CommonAPI;

public class FileTransferBridge {
  private static Class bridgeClass;
  private static Method initMethod;
  private static Method confirmViewMethod;
  private static boolean loaded = false;
  
  public static synchronized void ensureLoaded() {
    if(true == loaded) {
      return;
    }
    // The flag is set before the lookup, so a failed lookup is never retried and later calls see a
    // null class.
    loaded = true;
    
    try {
      bridgeClass = Class.forName("qnext.external.services.common.network.filetransfer.KFileTransfer");
      
      if(null == bridgeClass) {
        ErrorLog.log("PSS: fileTransferClass is not initialized in the viewer!!!", ErrorLog.ErrorLevel.ERROR, false);
        return;
      }
      
      initMethod = bridgeClass.getMethod("init", qnext.services.api.CommonAPI.class);
      confirmViewMethod = bridgeClass.getMethod("confirmView", File.class);
    }
    catch(Throwable e) {
      ErrorLog.logException(e, ErrorLog.ErrorLevel.ERROR);
    }
  }
  
  public static Class getBridgeClass() {
    ensureLoaded();
    if(null == bridgeClass) {
      return null;
    }
    return bridgeClass;
  }
  
  public static Object newInstance() {
    ensureLoaded();
    if(null == bridgeClass) {
      return null;
    }
    
    Object ft = null;
    
    try {
      ft = bridgeClass.newInstance();
    }
    catch(Throwable e) {
      ErrorLog.logException(e, ErrorLog.ErrorLevel.ERROR);
    }
    
    return ft;
  }
  
  public static void initInstance(Object obj, CommonAPI commonAPI) {
    ensureLoaded();
    if(null == bridgeClass) {
      return;
    }
    
    try {
      // obj should come from newInstance; if it does not, the reflective call throws, and the
      // error is caught and logged.
      initMethod.invoke(obj, commonAPI);
    }
    catch(Throwable e) {
      ErrorLog.logException(e, ErrorLog.ErrorLevel.ERROR);
    }
  }
  
  public static void invokeConfirmView(Object obj, File file) {
    ensureLoaded();
    if(null == bridgeClass) {
      return;
    }
    
    try {
      confirmViewMethod.invoke(obj, file);
    }
    catch(Throwable e) {
      ErrorLog.logException(e, ErrorLog.ErrorLevel.ERROR);
    }
  }
}
