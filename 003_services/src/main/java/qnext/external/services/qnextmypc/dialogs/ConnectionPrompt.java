/*
 * Shows a skin prompt with a connection message and a countdown, and blocks the calling thread
 * until an answer, a timeout or requestClose. waitForAction resets a skin property to the reject
 * value and shows the dialog on the event thread with invokeAndWait. It then waits on lock in
 * one-second steps and posts label updates. When the dialog is hidden, the listener turns the skin
 * property into pendingAction and wakes the waiter. requestClose sets ACTION_CLOSE instead.
 * pendingAction, guarded by lock, is the state shared by these threads, and the value returned is
 * one of the public ACTION_ constants.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.common.dialog.util.GuiUtils;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.shared.text.util.format.TextUtils;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.services.api.SkinAPI;

/**
 * Holder for connection prompt panel.
 *
 */
public class ConnectionPrompt
{
//--------------------------------------------------------------------------
//  Section: Constants.
//

  private static final String DIALOG_ID = "PLHTTPMYPCCONNECTION";

  /**
   * Each suffix is added to DIALOG_ID to form a full skin component id or property name.
   */
  private static final String LABEL_CONNECTIONS_SUFFIX = ".Label.Connections";

  private static final String LABEL_REMAINING_SUFFIX = ".Label.Remaining.Time";

  private static final String ACTION_CONNECT_SUFFIX = ".ActionConnect";

  /**
   * Written to the property before each prompt. Any value other than the accept values reads as
   * ACTION_NONE.
   */
  private static final String REJECT_VALUE = "Reject";

  private static final String ACCEPT_VALUE = "Accept";

  private static final String ACCEPT_ALL_VALUE = "AcceptAll";

  /**
   * Read from a setting that defaults to 30000 ms and is raised to at least 4000 ms. For example,
   * a setting of 2000 gives 4000.
   */
  private static final int TIMEOUT_MS =
    Math.max(AppLogger.getIntSetting("MyPCTimeoutConnection", 30000), 4000);

  /**
   * Integer division truncates, so 4500 ms gives 4 seconds.
   */
  private static final int TIMEOUT_SECONDS = TIMEOUT_MS / 1000;

  /**
   * Internal marker, negative so it never clashes with the public ACTION_ values. It is turned
   * into ACTION_NONE before waitForAction returns.
   */
  private static final int GOTO_TIMEOUT = -2;

  /**
   * Means no decision yet. Only while pendingAction holds this value does the hide listener record
   * the user's choice.
   */
  private static final int GOTO_NONE = -1;

  public static final int ACTION_NONE = 0;

  public static final int ACTION_ACCEPT = 1;

  public static final int ACTION_ACCEPT_ALL = 2;

  public static final int ACTION_CLOSE = 3;

//--------------------------------------------------------------------------
//  Section: Variables.
//

  private static boolean traceEnabled = false;

  private final SkinAPI skinApi;

  /**
   * Message to show.
   */
  private String message;

  /**
   * Internal dialog.
   */
  private SkinDialog dialog = null;

  /**
   * Monitor for wait and notifyAll between the waiting caller, the event thread and requestClose.
   * pendingAction changes that decide the outcome happen while holding it.
   */
  private final Object lock = new Object();

  /**
   * Label with connections text.
   */
  private InstanceLabel connectionsLabel = null;

  /**
   * Label with remaining time.
   */
  private InstanceLabel remainingLabel = null;

  /**
   * Volatile because it is also read outside lock, in traces and after the wait loop.
   */
  private volatile int pendingAction = GOTO_NONE;

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  public ConnectionPrompt(final SkinAPI skinApi)
  {
    this.skinApi = skinApi;

    // Static, so each new prompt rereads the setting and changes tracing for every instance.
    traceEnabled = AppLogger.getBooleanSetting("MyPCShowConnectionTrace", false);

    if (null == skinApi)
    {
      AppLogger.log("SkinApi is null", LogLevel.ERROR, true);
    }

    // Must come before createDialog, because the dialog is built from the frame id that this load
    // registers.
    ensureSkinLoaded(skinApi, this);
    this.createDialog();
  }

//--------------------------------------------------------------------------
//  Section: Static methods.
//

  public static void ensureSkinLoaded(final SkinAPI skinApi, final Object owner)
  {
    // Loads the extension only when the frame is missing. It then checks again that the frame
    // exists and throws IllegalStateException if the load returned null or the frame is still
    // absent.
    if (false == skinApi.getUtility().frameExists(DIALOG_ID))
    {
      // try to load
      final String path = "qnext/external/services/qnextmypc/mypcconnection.xml";

      if ((null == skinApi.loadSkinExtension(owner, path, "qnext/external/services/qnextmypc"))
          || (false == skinApi.getUtility().frameExists(DIALOG_ID)))
      {
        throw new IllegalStateException("Cannot load skin frame: " + path);
      }
    }
  }

//--------------------------------------------------------------------------
//  Section: Implement.
//

  private void createDialog()
  {
    // No action callback is given. The choice is read back from a skin property when the dialog
    // hides.
    this.dialog = skinApi.getUtility().createSkinDialog(null, skinApi.getFrame(0), DIALOG_ID,
                                                        false, null);
    if (null == this.dialog)
    {
      throw new IllegalStateException("Cannot create skin dialog!");
    }

    // find components
    final SkinWindow window = this.dialog.getSkinContentPane();
    // The connections label is optional: a missing one is only logged, and setConnectionsText
    // skips it. The remaining-time label is required and throws when missing.
    this.connectionsLabel = (InstanceLabel) window.findComponent(
            DIALOG_ID + LABEL_CONNECTIONS_SUFFIX, InstanceLabel.class);
    if (null == this.connectionsLabel)
    {
      AppLogger.log("Cannot find component", LogLevel.ERROR, true);
    }

    this.remainingLabel = (InstanceLabel) window.findComponent(
            DIALOG_ID + LABEL_REMAINING_SUFFIX, InstanceLabel.class);
    if (null == this.remainingLabel)
    {
      throw new IllegalStateException("Cannot find component: " + LABEL_REMAINING_SUFFIX);
    }

    // Runs on the event thread for every hide. It stores the property only if no action is set
    // yet, so ACTION_CLOSE or a timeout is never overwritten. notifyAll wakes waitForAction early.
    this.dialog.addComponentListener(new ComponentAdapter() {
      public void componentHidden(final ComponentEvent e)
      {
        if (traceEnabled)
        {
          MyPCTrace.trace("-> componentHidden: " + pendingAction);
        }

        // save this
        synchronized (lock)
        {
          if (pendingAction == GOTO_NONE)
          {
            pendingAction = readActionProperty();
          }
          lock.notifyAll();
        }

        if (traceEnabled)
        {
          MyPCTrace.trace("<- componentHidden: " + pendingAction);
        }
      }
    });
  }

  /**
   * Posted to the event thread. The %1 placeholder in the remaining-time resource text is replaced
   * by the number, for example 27.
   */
  private void updateRemainingTime(final int value)
  {
    SkinUtil.invokeLater(new Runnable() {
      public void run()
      {
        if (traceEnabled)
        {
          MyPCTrace.trace("setTimeMessage");
        }

        // set total label value
        final String timeout = MyPCResources.getString(MyPCResources.connectionRemainingTime);
        final String time = TextUtils.replace(timeout, "%1", Integer.toString(value));
        remainingLabel.setText(time);
      }
    });
  }

  private void setConnectionsText(final String value)
  {
    if (null != this.connectionsLabel)
    {
      this.connectionsLabel.setText(value);
    }
  }

  /**
   * Must not run on the event thread, because invokeAndWait throws there. That error is caught
   * below and the method returns ACTION_NONE.
   */
  public int waitForAction(final String text)
  {
    this.message = text;

    // Resetting to the reject value means that closing the dialog without a choice reads as
    // ACTION_NONE.
    skinApi.getSkin().putProperty(DIALOG_ID + ACTION_CONNECT_SUFFIX, REJECT_VALUE);

    if (traceEnabled)
    {
      MyPCTrace.trace("---> Show wait");
    }

    try
    {
      // show the dialog in GUI thread and wait for it
      SwingUtilities.invokeAndWait(new ShowDialogTask());
    }
    catch (Throwable e)
    {
      AppLogger.log(e, LogLevel.ERROR);
      return ACTION_NONE;
    }

    if (traceEnabled)
    {
      MyPCTrace.trace("<--- invokeLater");
    }

    pendingAction = GOTO_NONE;

    synchronized (lock)
    {
      // With 30 seconds, the label shows 30, 29 and so on down to 0 (31 updates). remaining then
      // becomes -1, and the next wake-up sets GOTO_TIMEOUT, for at most 32 waits. Any wake-up,
      // whether notified or timed out, counts as one step.
      int remaining = TIMEOUT_SECONDS;
      try
      {
        while (true)
        {
          if (traceEnabled)
          {
            MyPCTrace.trace("---> wait");
          }

          // wait releases lock, so the hide listener and requestClose can enter and set
          // pendingAction.
          lock.wait(1000);
          if (traceEnabled)
          {
            MyPCTrace.trace("<--- wait");
          }

          // Checked before pendingAction, so once the countdown is past zero the next wake-up
          // forces a timeout, whatever pendingAction holds.
          if (remaining < 0)
          {
            pendingAction = GOTO_TIMEOUT;
          }

          // No decision and no visible dialog, for example because showing failed inside
          // ShowDialogTask. The loop ends, and the code below logs a warning and returns
          // ACTION_NONE.
          if (GOTO_NONE == pendingAction)
          {
            // check visible state
            if (false == dialog.isVisible())
            {
              AppLogger.log("Dialog is not visible on waiting state",
                            LogLevel.WARNING, false);
              break;
            }

            if (traceEnabled)
            {
              MyPCTrace.trace("request setTimeMessage");
            }
            // send async setTimeMessage request
            updateRemainingTime(remaining);

            remaining--;

            if (traceEnabled)
            {
              MyPCTrace.trace("Timeout: " + remaining + "; action: " + pendingAction);
            }
          }
          else
          {
            // exit
            break;
          }
        }

        if (traceEnabled)
        {
          MyPCTrace.trace("End cycle action: " + pendingAction);
        }
      }
      catch (InterruptedException e)
      {
        AppLogger.log(e, LogLevel.ERROR);
      }
    }

    // A timeout and a missing decision both become ACTION_NONE. ACTION_ACCEPT, ACTION_ACCEPT_ALL
    // and ACTION_CLOSE are returned as they are.
    if (GOTO_TIMEOUT == pendingAction)
    {
      pendingAction = ACTION_NONE;
    }
    else if (GOTO_NONE == pendingAction)
    {
      AppLogger.log("Invalid action state: " + pendingAction, LogLevel.WARNING, false);
      pendingAction = ACTION_NONE;
    }

    // Hides without disposing, so the same prompt can be shown again by a later waitForAction.
    SkinUtil.invokeLater(new HideDialogTask(false));

    if (traceEnabled)
    {
      MyPCTrace.trace("<--- END: " + pendingAction + " dlg=" + (null != this.dialog));
    }
    return pendingAction;
  }

  /**
   * The match ignores case. A null property or any other value gives ACTION_NONE.
   */
  private int readActionProperty()
  {
    int action = ACTION_NONE;
    final String value = skinApi.getSkin().getProperty(DIALOG_ID + ACTION_CONNECT_SUFFIX);
    if (null != value)
    {
      if (ACCEPT_VALUE.equalsIgnoreCase(value))
      {
        action = ACTION_ACCEPT;
      }
      else if (ACCEPT_ALL_VALUE.equalsIgnoreCase(value))
      {
        action = ACTION_ACCEPT_ALL;
      }
    }
    return action;
  }

  /**
   * Sets ACTION_CLOSE even if the user already chose but waitForAction has not returned yet. The
   * posted hide then fires componentHidden, which keeps ACTION_CLOSE. Passing true also disposes
   * the dialog.
   */
  public void requestClose(final boolean dispose)
  {
    synchronized (lock)
    {
      if (traceEnabled)
      {
        MyPCTrace.trace("---> Request close: " + dispose);
      }
      this.pendingAction = ACTION_CLOSE;
      // in case if not closed
      SkinUtil.invokeLater(new HideDialogTask(dispose));
      this.lock.notifyAll();
    }
  }

//--------------------------------------------------------------------------
//  Section: Inner types.
//

  private class HideDialogTask implements Runnable
  {
    private final boolean dispose;

    public HideDialogTask(final boolean dispose)
    {
      this.dispose = dispose;
    }

    /**
     * Always hides first. Disposal happens only when requested.
     */
    public void run()
    {
      if (traceEnabled)
      {
        MyPCTrace.trace("---> close: " + (null != dialog));
      }
      dialog.setVisible(false);
      if (this.dispose)
      {
        dialog.dispose();
      }
    }
  }

  private class ShowDialogTask implements Runnable
  {
    /**
     * Errors while showing are logged, not thrown, so invokeAndWait returns normally. The wait
     * loop then finds the dialog hidden and ends. notifyAll is called under lock, as
     * Object.notifyAll requires.
     */
    public void run()
    {
      if (traceEnabled)
      {
        MyPCTrace.trace("---> Show");
      }
      try
      {
        setConnectionsText(message);
        updateRemainingTime(TIMEOUT_SECONDS);

        dialog.setVisible(true);
        GuiUtils.setAlwaysOnTop(dialog, true);
        dialog.toFront();
      }
      catch (Throwable e)
      {
        AppLogger.log(e, LogLevel.ERROR);
      }
      if (traceEnabled)
      {
        MyPCTrace.trace("<--- Show");
      }

      try
      {
        synchronized (lock)
        {
          if (traceEnabled)
          {
            MyPCTrace.trace("---> notifyAll");
          }
          lock.notifyAll();
        }
      }
      catch (IllegalMonitorStateException e)
      {
        AppLogger.log(e, LogLevel.ERROR);
      }

      if (traceEnabled)
      {
        MyPCTrace.trace("<--- notifyAll");
      }
    }
  }
}
