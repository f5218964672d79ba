/*
 * A settings dialog that links three checkbox tokens to three boolean model attributes in both
 * directions. A click reaches applyToken, which writes the checkbox state to the model. Every
 * event passed through onEvent reaches notifyListener, which reads the three attributes and pushes
 * them to the skin with setBooleanState. create builds an owned window with an optional parent,
 * and createForFrame embeds the dialog in a given frame and panel. The constructor queues one
 * event so the checkboxes show the model values at start.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Configuration settings dialog.
 *
 */
class MyPcSettingsDialog extends BaseDialog
{
//--------------------------------------------------------------------------
//  Section: Constants.
//

  private final static String ENABLE_SERVER_KEY = "EnableMyPCServer";

  private final static String LAUNCH_ON_STARTUP_KEY = "LaunchOnStartup";

  private final static String ACCEPT_NO_ASK_KEY = "AcceptNoAsk";

//--------------------------------------------------------------------------
//  Section: Static methods.
//

  public static final MyPcSettingsDialog create(final SkinAPI skinApi,
                                                final BaseDialog parent,
                                                final EmailSender model)
  throws SkinException
  {
    // Owned window. When parent is given, the parent is disabled while this dialog is visible.
    return new MyPcSettingsDialog(skinApi, parent, model);
  }

  public static final MyPcSettingsDialog createForFrame(final SkinAPI skinApi,
                                                        final EmailSender model,
                                                        final SkinFrame skinFrame, final JPanel panel)
  throws SkinException
  {
    // Embedded, with no parent. BaseDialog requires skinFrame to be non-null here.
    return new MyPcSettingsDialog(skinApi, null, model, skinFrame, panel, false);
  }

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  private MyPcSettingsDialog(final SkinAPI api, final BaseDialog parent, final EmailSender model,
                             final SkinFrame skinFrame, final JPanel panel, final boolean ownsWindow)
  throws SkinException
  {
    // The event queued here runs later on the GUI thread, after construction has finished, and
    // fills the checkboxes from the model.
    super(api, parent, model, skinFrame, panel, ownsWindow);
    // update state
    onEvent(StateListener.DEFAULT_MODE, null);
  }

  private MyPcSettingsDialog(final SkinAPI api, final BaseDialog parent, final EmailSender model)
  throws SkinException
  {
    this(api, parent, model, null, null, true);
  }

//--------------------------------------------------------------------------
//  Section: Overriden methods.
//

  protected String getDialogName()
  {
    // Used both as the skin file and frame name and as the prefix of every component id and state
    // string.
    return "PLHTTPMYPCCFGGlobal";
  }

  protected void applyToken(final InstanceQuery component, final String token)
  throws IllegalArgumentException
  {
    // Token names match regardless of case. An unknown token throws, and TokenHandler logs it.
    if (ENABLE_SERVER_KEY.equalsIgnoreCase(token))
    {
      applyCheckbox(EmailSender.ATTR_ENABLED, component);
    }
    else if (LAUNCH_ON_STARTUP_KEY.equalsIgnoreCase(token))
    {
      applyCheckbox(EmailSender.ATTR_LAUNCH, component);
    }
    else if (ACCEPT_NO_ASK_KEY.equalsIgnoreCase(token))
    {
      applyCheckbox(EmailSender.ATTR_ACCEPT_NO_ASK, component);
    }
    else
    {
      throw new IllegalArgumentException("Unknown token: " + token);
    }
  }

  private final void applyCheckbox(final int attribute, final InstanceQuery component)
  {
    // Assumes the source component is a checkbox. Any other type causes a ClassCastException,
    // which TokenHandler catches and logs.
    final boolean selected = ((InstanceCheckBox) component).isSelected();
    this.model.setAttribute(attribute, Boolean.valueOf(selected));
  }

  // enforce update
  protected final void notifyListener(final int code, final Object data)
  {
    // Forwards to the listener first, then refreshes the skin from the model.
    super.notifyListener(code, data);

    // Each attribute must be a non-null Boolean, because a null value makes setBooleanState throw
    // NullPointerException.
    setBooleanState(ENABLE_SERVER_KEY, (Boolean) this.model.getAttribute(EmailSender.ATTR_ENABLED));
    setBooleanState(LAUNCH_ON_STARTUP_KEY, (Boolean) this.model.getAttribute(EmailSender.ATTR_LAUNCH));
    setBooleanState(ACCEPT_NO_ASK_KEY, (Boolean) this.model.getAttribute(EmailSender.ATTR_ACCEPT_NO_ASK));
  }
}
