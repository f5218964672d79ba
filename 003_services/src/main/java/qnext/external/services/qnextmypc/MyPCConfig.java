/*
 * Supplies the fixed directory, cache, service and display names, the protocol prefix, the port
 * offset and the dialog constants for the MyPC menu context through a single lazily created
 * instance.
 */
package qnext.external.services.qnextmypc;

import java.awt.Dimension;

import qnext.external.services.common.MenuContext;

public class MyPCConfig extends MenuContext {

  public static final String USER_PROPERTIES_KEY = "MyPC.UserProperties";
  public static final String TAB_DIALOG_KEY = "MyPC.TabDialog";
  public static final String NOTIFY_LOG_OFF_KEY = "QnextMyPC.NotifyLogOff";
  public static final String NOTIFY_LOG_ON_KEY = "QnextMyPC.NotifyLogOn";

  /**
   * Sizes given as width by height; for example, medium is 460 wide and 370 high.
   */
  public static final Dimension DIALOG_SIZE_MEDIUM = new Dimension(460, 370);
  public static final Dimension DIALOG_SIZE_SMALL = new Dimension(400, 350);
  public static final Dimension DIALOG_SIZE_LARGE = new Dimension(650, 500);

  public static final int OPTION_TWO = 2;
  public static final int OPTION_ONE = 1;

  public static final int FLAG_S = 1;
  public static final int FLAG_T = 1;

  /**
   * Created on the first getInstance call; that method is synchronized, so concurrent first calls
   * share one instance.
   */
  private static MyPCConfig instance = null;

  private MyPCConfig() {
    super();
  }

  public synchronized static MyPCConfig getInstance() {
    if (null == instance) {
      instance = new MyPCConfig();
    }
    return instance;
  }

  @Override
  public String getDirectoryName() {
    return "qnextmypc";
  }

  @Override
  public String getCacheName() {
    return "qnextmypc";
  }

  @Override
  public String getProtocolPrefix() {
    return "PLHTTPMYPC";
  }

  /**
   * The short name is the same string that MyPCTrace uses as its log tag.
   */
  @Override
  public String getShortName() {
    return MyPCTrace.LOG_TAG;
  }

  @Override
  public String getServiceName() {
    return "qnextmypc";
  }

  @Override
  public String getDisplayName() {
    return "Qnext MyPC";
  }

  @Override
  protected int getPortOffset() {
    return 0;
  }

}
