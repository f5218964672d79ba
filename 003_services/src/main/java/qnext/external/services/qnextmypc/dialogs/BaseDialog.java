/*
 * Base class for dialogs built from a skin file and bound to a non-null model. The constructor
 * loads the skin named by getDialogName, then either creates its own skin dialog or inserts a
 * child template into a given frame and panel. Skin actions reach applyToken through the inner
 * TokenHandler. onEvent reposts model events to the GUI thread, where notifyListener forwards them
 * to the single registered listener. Showing a dialog that has a parent disables the parent and
 * records the child, and hiding it undoes both. close queues cleanup of the recorded children and
 * then of the dialog itself.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.common.gui.menu.AbstractApplicationCallback;
import qnext.external.services.common.gui.menu.AcceleratorManager;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.services.api.SkinAPI;

/**
 * Holder for application dialog.
 *
 */
public abstract class BaseDialog implements StateListener
{
//--------------------------------------------------------------------------
//  Section: Constants.
//

  protected static final boolean DEBUG = false;

  protected static final boolean VERBOSE = false;

//--------------------------------------------------------------------------
//  Section: Static variables.
//

  private static int instanceCounter = 0;

//--------------------------------------------------------------------------
//  Section: Variables.
//

  /**
   * API used for dialog. Available till object is being disposed.
   */
  protected final SkinAPI skinApi;

  /**
   * Either a dialog created here when ownsWindow is true, or the supplied frame cast to SkinDialog
   * when the dialog is embedded.
   */
  protected final SkinDialog dialog;

  /**
   * Always non-null, because the constructor rejects a null model before doing anything else.
   */
  protected final EmailSender model;

  /**
   * Wraps the skin content pane of the dialog and is created once in the constructor.
   */
  private AcceleratorManager contentPanel;

//--------------------------------------------------------------------------
//  Section: Variables.
//

  private final List childDialogs = new LinkedList();

  /**
   * Null for a top-level dialog. When set, showing this dialog disables the parent until this one
   * is hidden.
   */
  private final BaseDialog parentDialog;

//--------------------------------------------------------------------------
//  Section: Variables.
//

  private final int instanceIndex;

  /**
   * True when this object created and owns its window. False when it lives inside a frame it was
   * given, which changes component ids and disposal.
   */
  private boolean ownsWindow;

  /**
   * Holds at most one listener. setListener replaces any earlier one, and cleanup clears it.
   */
  private StateListener listener;

  private FocusAdapter focusListener;

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  protected BaseDialog(final SkinAPI api, final BaseDialog parent, final EmailSender model)
  throws SkinException
  {
    // Uses an owned window, so no frame or panel is needed.
    this(api, parent, model, null, null, true);
  }

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  protected BaseDialog(final SkinAPI api, final BaseDialog parent, final EmailSender model,
                       final SkinFrame frame, final JPanel panel, final boolean ownsWindow)
  throws SkinException
  {
    // Checked before the skin is loaded, so a null model never causes any skin work.
    if (null == model)
    {
      throw new NullPointerException("Model cannot be null");
    }

    // Only logs a warning. Construction still goes on when called off the event thread.
    if (false == SwingUtilities.isEventDispatchThread())
    {
      AppLogger.log("Called GUI creation not in Swing thread!", LogLevel.WARNING, true);
    }

    this.skinApi = api;
    this.model = model;
    this.parentDialog = parent;
    this.ownsWindow = ownsWindow;

    // Counter shared by all subclasses, so the first dialog gets 0 and the next gets 1. Embedded
    // dialogs use the index as an id suffix to tell apart several copies of the same template.
    this.instanceIndex = instanceCounter++;
    // load skin
    SkinDialogs.loadSkinFile(api, getDialogName(), model);

    // Created before either branch, because both pass it to the skin as the action callback for
    // this dialog.
    final TokenHandler tokenHandler = new TokenHandler();

    // Embedded mode needs a frame. The frame must really be a SkinDialog, or the cast below throws
    // ClassCastException.
    if (false == ownsWindow)
    {
      if (null == frame)
      {
        throw new IllegalArgumentException("SkinFrame cannot be null!");
      }

      // The instance index given here is the same suffix that findComponent appends for non-owned
      // dialogs, so lookups match this template copy.
      api.getUtility().addChildTemplate(frame, tokenHandler, getDialogName(), panel,
                                        this.instanceIndex);
      this.dialog = (SkinDialog) frame;
      tokenHandler.setContentPane((JComponent) panel);
    }
    else
    {
      // SkinDialogs throws SkinException if the skin cannot create the dialog, so dialog is never
      // left null.
      this.dialog = SkinDialogs.createSkinDialog(api, getDialogName(), tokenHandler);
      tokenHandler.setContentPane((JComponent) this.dialog.getContentPane());
    }

    // Added only when there is a parent. It balances setVisible(true), which disabled the parent
    // and added this dialog to the parent's child list.
    if (null != parent)
    {
      this.dialog.addComponentListener(new ComponentAdapter() {
        public void componentShown(final ComponentEvent e)
        {
          // do nothing
        }

        public void componentHidden(final ComponentEvent e)
        {
          // reenable
          parent.setEnabled(true);
          // Any hide undoes what showing did: it unregisters this dialog from the model and drops
          // it from the parent's children.
          model.removeListener(BaseDialog.this);
          parent.childDialogs.remove(BaseDialog.this);
        }
      });
    }

    // Built after dialog is assigned, because it needs the dialog's skin content pane.
    this.contentPanel = new AcceleratorManager(this.dialog.getSkinContentPane());

    this.focusListener = new FocusAdapter() {
      public void focusGained(FocusEvent e)
      {
        // When focus arrives, moves it on to the default component of the traversal policy. It
        // does nothing if the policy or the default component is null, or if that component
        // already has focus.
        final FocusTraversalPolicy focusTraversalPolicy = BaseDialog.this.dialog.getFocusTraversalPolicy();
        if (null == focusTraversalPolicy)
        {
          return;
        }

        final Component defaultComponent = focusTraversalPolicy.getDefaultComponent(BaseDialog.this.dialog);
        if (null == defaultComponent)
        {
          return;
        }

        if (false == defaultComponent.isFocusOwner())
        {
          defaultComponent.requestFocusInWindow();
        }
      }
    };

    // Runs after every field of this class is set, but before the subclass constructor body runs.
    // An init override must not rely on fields of the subclass. The same holds for getDialogName,
    // which is called even earlier.
    this.init();
  }

//--------------------------------------------------------------------------
//  Section: Abstract methods.
//

  /**
   * Returns skin dialog name for the purpose of showing.
   *
   * @return Non empty dialog name.
   */
  protected abstract String getDialogName();

//--------------------------------------------------------------------------
//  Section: Template methods.
//

  /**
   * Called when action is invoked from skin. Template method.
   *
   * @param component Component from which event has been raised.
   * @param token     Non empty token.
   * @throws IllegalArgumentException Thrown if token is unknown.
   */
  protected void applyToken(final InstanceQuery component, final String token)
  throws IllegalArgumentException
  {
    // if not implemented
  }

//--------------------------------------------------------------------------
//  Section: Methods.
//

  protected void init()
  throws SkinException
  {
    // do nothing
  }

  /**
   * Runs on the GUI thread through onEvent and does nothing without a listener. Subclasses
   * override it to refresh their view after forwarding the event.
   */
  protected void notifyListener(final int code, final Object data)
  {
    if (null != listener)
    {
      this.listener.onEvent(code, data);
    }
  }

  protected final AcceleratorManager getContentPanel()
  {
    return this.contentPanel;
  }

  /**
   * Final, so every event is handled through notifyListener on the GUI thread. The code and data
   * are captured, and the forwarding runs later, not inside this call.
   */
  public final void onEvent(final int code, final Object data)
  {
    SkinUtil.invokeLater(new Runnable() {
      public void run()
      {
        notifyListener(code, data);
      }
    });
  }

  /**
   * Builds the skin id as dialog name, dot, componentId, plus dot and instance index when
   * embedded. For example, name "A", id "Ok" and index 3 give "A.Ok.3". The class must match
   * exactly, so a subclass of componentClass is rejected with SkinException.
   */
  protected InstanceQuery findComponent(final String componentId, final Class componentClass)
  throws SkinException
  {
    if (null == componentId)
    {
      throw new NullPointerException();
    }

    final SkinWindow window = this.dialog.getSkinContentPane();
    final StringBuffer sb = new StringBuffer();
    sb.append(getDialogName());
    sb.append('.');
    sb.append(componentId);

    if (false == this.ownsWindow)
    {
      sb.append('.');
      sb.append(this.instanceIndex);
    }

    final String id = sb.toString();

    InstanceQuery component = window.findComponent(id, componentClass);
    if (null == component)
    {
      throw new SkinException("Cannot find skin component: " + id + "; from class: " +
                              componentClass);
    }

    // check type
    if (false == componentClass.equals(component.getClass()))
    {
      throw new SkinException("Found: " + component.getClass() + "; Expected: " + componentClass);
    }

    return component;
  }

  protected InstanceButton findButton(final String componentId)
  throws SkinException
  {
    return (InstanceButton) findComponent(componentId, InstanceButton.class);
  }

  protected InstanceLabel findLabel(final String componentId)
  throws SkinException
  {
    return (InstanceLabel) findComponent(componentId, InstanceLabel.class);
  }

  protected InstanceTextPane findTextPane(final String componentId)
  throws SkinException
  {
    return (InstanceTextPane) findComponent(componentId, InstanceTextPane.class);
  }

  protected InstanceTable findTable(final String componentId)
  throws SkinException
  {
    return (InstanceTable) findComponent(componentId, InstanceTable.class);
  }

  /**
   * A null value throws NullPointerException from toString.
   */
  protected void setBooleanState(final String id, final Boolean value)
  {
    setState(id, value.toString());
  }

  protected void setBooleanFlag(final String id, final boolean value)
  {
    setState(id, String.valueOf(value));
  }

  protected void setIntState(final String id, final int value)
  {
    setState(id, String.valueOf(value));
  }

  /**
   * Sends the state string "name.id=value" to the skin, for example "A.Flag=true". Unlike
   * findComponent, no instance suffix is added.
   */
  protected void setState(final String id, final String value)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getDialogName());
    sb.append('.');
    sb.append(id);
    sb.append('=');
    sb.append(value);
    // assemble
    final String state = sb.toString();

    this.dialog.getSkin().performStateAction(this.dialog, state);
  }

  /**
   * When a parent exists, it is disabled after this dialog becomes visible. Hiding only hides the
   * window, and the component listener from the constructor re-enables the parent.
   */
  public final void setVisible(final boolean visible)
  {
    if (visible)
    {
      this.dialog.setVisible(true);

      if (null != this.parentDialog)
      {
        this.parentDialog.setEnabled(false);
        this.parentDialog.childDialogs.add(this);
      }
    }
    else
    {
      this.dialog.setVisible(false);
    }
  }

  /**
   * Enabling also raises the dialog and asks for focus. Disabling just disables it.
   */
  public void setEnabled(final boolean enabled)
  {
    this.dialog.setEnabled(enabled);
    if (enabled)
    {
      this.dialog.toFront();
      this.dialog.requestFocusInWindow();
    }
  }

  void setListener(final StateListener listener)
  {
    this.listener = listener;
  }

  /**
   * Errors from onDispose are logged, so disposal still happens. Only an owned window is hidden
   * and disposed, while an embedded template is left in its frame. Clearing listener means later
   * queued events go nowhere.
   */
  private void cleanup()
  {
    try
    {
      onDispose();
    }
    catch (Exception e)
    {
      // log it
      AppLogger.log(e, LogLevel.ERROR);
    }

    if (true == this.ownsWindow)
    {
      this.dialog.setVisible(false);
      this.dialog.dispose();
      // cleanup
      this.dialog.removeFocusListener(focusListener);
    }

    this.focusListener = null;
    this.listener = null;
  }

  /**
   * Asynchronous: it returns before the CloseTask runs on the GUI thread.
   */
  public final void close()
  {
    SkinUtil.invokeLater(new CloseTask());
  }

  protected void onDispose()
  {
    // do nothing
  }

//--------------------------------------------------------------------------
//  Section: Inner types.
//

  private class TokenHandler extends AbstractApplicationCallback
  {
    /**
     * The dialog name serves as the action name under which the skin routes this dialog's actions.
     */
    protected String getActionName()
    {
      return getDialogName();
    }

    /**
     * Uses only the first token, which must be a non-empty String. Exceptions from applyToken,
     * including unknown-token IllegalArgumentException, are logged and not passed on. The token
     * still counts as handled, so "Invalid tokens" is logged only for a missing, non-String or
     * empty first token.
     */
    protected void handleAction(final InstanceQuery component, final Collection tokens)
    {
      boolean handled = false;

      String tokenName = "";
      final Iterator iterator = tokens.iterator();
      if (iterator.hasNext())
      {
        final Object token = iterator.next();
        if (null != token && token instanceof String)
        {
          final String value = (String) token;
          if (value.length() > 0)
          {
            // found token successfully
            handled = true;

            try
            {
              applyToken(component, (String) token);
            }
            catch (IllegalArgumentException e)
            {
              // log it
              AppLogger.log(e, LogLevel.ERROR);
            }
            catch (Exception e)
            {
              // log e
              AppLogger.log(e, LogLevel.ERROR);
            }
          }
        }
      }

      if (false == handled)
      {
        AppLogger.log(AppLogger.formatTokens("Invalid tokens: ", tokens, 1), LogLevel.ERROR,
                      false);
      }
    }

    /**
     * Called once from the outer constructor with either the embedded panel or the owned dialog's
     * content pane.
     */
    protected void setContentPane(final JComponent panel)
    {
      super.setContentPane(panel);
    }
  }

  /**
   * Cleans each child recorded in childDialogs, then this dialog. Child cleanup does not go
   * through CloseTask, so the children's own children are not reached.
   */
  private final class CloseTask implements Runnable
  {
    public void run()
    {
      final BaseDialog thisDialog = BaseDialog.this;
      for (int i = 0; i < thisDialog.childDialogs.size(); i++)
      {
        final BaseDialog childDialog = (BaseDialog) thisDialog.childDialogs.get(i);
        childDialog.cleanup();
      }

      cleanup();
    }
  }
}
