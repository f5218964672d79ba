/*
 * A configuration page that embeds MyPcSettingsDialog into its frame. It refreshes the dialog's
 * checkbox states whenever the status message is requested. It also fills the help text with two
 * addresses.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;

import java.net.URL;
import java.text.MessageFormat;

import qnext.external.services.common.gui.configuration.ConfigurationException;
import qnext.external.services.qnextmypc.MyPCResourceKeys;
import qnext.services.api.SkinAPI;

/**
 * Holder for settings panel.
 *
 */
class MyPcSettingsPanel extends AbstractConfigPage
{
//--------------------------------------------------------------------------
//  Section: Constructor.
//

  public MyPcSettingsPanel(final SkinAPI skinApi, final EmailSender model, final SkinFrame skinFrame)
  {
    super(skinApi, model, skinFrame);
  }

//--------------------------------------------------------------------------
//  Section: Overridden methods.
//

  protected BaseDialog createView(final EmailSender model, final SkinFrame frame)
  throws SkinException
  {
    // Builds the embedded form, so the dialog does not own a window and its ids carry the instance
    // suffix.
    return MyPcSettingsDialog.createForFrame(this.skinApi, model, frame, getPanel());
  }

  /**
   * Calls notifyListener directly, not through onEvent, so the refresh runs at once on the
   * caller's thread before the status is read.
   */
  public String getStatusMessage()
  throws ConfigurationException
  {
    // force update of status
    this.view.notifyListener(StateListener.DEFAULT_MODE, null);

    return super.getStatusMessage();
  }

  /**
   * Same name as the embedded dialog's getDialogName.
   */
  public String getPanelName()
  {
    return "PLHTTPMYPCCFGGlobal";
  }

  public String getHelp()
  {
    final String raw = super.getHelp();

    final MyPCResourceKeys settings = getSettings();

    final URL urlMy = settings.resolveUrl("URLMY");
    final URL urlQc = settings.resolveUrl("URLQC");

    // {0} receives the URLMY address and {1} the URLQC address. Both must resolve to non-null
    // URLs.
    return MessageFormat.format(raw, urlMy.toExternalForm(), urlQc.toExternalForm());
  }
}
