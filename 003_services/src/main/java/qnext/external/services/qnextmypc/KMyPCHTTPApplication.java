/*
 * Serves as the HTTP application for the MyPC service and passes each callback to one MyPCManager
 * held in a static field, so every instance of this class shares the same manager. GET and POST
 * requests go to the manager's connection handler, and any other flag is treated as a failed
 * validation. checkConfig initializes the manager from the configuration string and the base API.
 * snapshotConfiguration shuts the manager down before reading its configuration back, so taking a
 * snapshot also stops the service. The menu title is offered only on Windows.
 */
package qnext.external.services.qnextmypc;

import java.awt.event.ActionEvent;
import java.net.Socket;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.MenuContext;
import qnext.external.services.common.application.ApplicationBase;
import qnext.external.services.common.gui.menu.ApplicationModel;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.platform.system.info.ProtocolChecker;

public final class KMyPCHTTPApplication extends ApplicationBase implements ApplicationModel {
  
  private static final boolean traceEnabled = false;

  /**
   * Created on first use by getController and not reset here, so after a snapshot shutdown the
   * same manager object is used by the next checkConfig.
   */
  private static MyPCManager controller;

  @Override
  protected MenuContext getMenuContext() {
    return MyPCConfig.getInstance();
  }

  @Override
  public boolean isPublic() {
    return true;
  }

  @Override
  public boolean isActive() {
    return getController().isEnabled();
  }
  
  /**
   * GET and POST both go to processConnection; every other flag value is handled by
   * processValidationFailure.
   */
  @Override
  protected boolean handleRequest(HTTPConnect connect, int flags) {
    boolean result = false;
    switch (flags) {
      case GET_ACTION:
      case POST_ACTION:
        result = getController().processConnection(connect);
        if (MyPCTrace.TRACE_AUTH) {
          MyPCTrace.trace("processHttp success=" + result);
        }
        break;
      default:
        result = getController().processValidationFailure(connect);
        break;
    }
    return result;
  }

  @Override
  public void processChildConnection(HTTPConnect socket, int flags, Socket osocket) {
    // Failures, including Errors, are logged as severe and rethrown wrapped in a RuntimeException,
    // so the caller still sees them.
    try {
      getController().handleSocketConnection(socket, flags, osocket);
    } catch (Throwable catched) {
      AppLogger.logException(catched, LogLevel.SEVERE);
      throw new RuntimeException(catched);
    }
  }

  @Override
  public long serverAuthenticationRequest(String processName, String auth_data) {
    return getController().serverAuthenticate(processName, auth_data);
  }

  @Override
  protected boolean checkConfig(String data) {
    // Stays false if initialization throws anything; the failure is logged to both the common
    // logger and the service logger.
    boolean result = false;
    try {
      getController().initialize(data, api);
      result = true;
      qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_INITIALIZED);
    } catch (Throwable ex) {
      AppLogger.logException(ex, LogLevel.SEVERE);
      qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.INIT_ERROR, ex);
    }
    return result;
  }

  @Override
  protected String snapshotConfiguration() {
    MyPCManager controller = getController();
    // The manager is shut down before its configuration string is read, so every snapshot stops
    // the service.
    controller.shutdown();
    qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_DESTROYED);
    return controller.getConfigString();
  }

  @Override
  protected String getMenuTitle() {
    String title = null; 
    // On any platform other than Windows, a warning is logged and null is returned as the title.
    if (ProtocolChecker.getPlatform() != ProtocolChecker.PLATFORM_WINDOWS) {
      AppLogger.logMessage("Qnext MyPC supports only Windows platforms", LogLevel.WARNING, false);
    } else {
      title = super.getMenuTitle();
    }
    return title;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    getController().showDialog();
  }

  private static final byte[] getKeyBytes(String skey) {
    final byte[] buffer = null;
    
    return buffer;
  }

  /**
   * Synchronized so that concurrent first calls create only one manager.
   */
  private synchronized static MyPCManager getController() {
    if (controller == null) {
      controller = new MyPCManager();
    }
    return controller;
  }

  @Override
  public boolean processResourceRequest(HTTPConnect con) {
    return super.processResourceRequest(con);
  }
 
}
