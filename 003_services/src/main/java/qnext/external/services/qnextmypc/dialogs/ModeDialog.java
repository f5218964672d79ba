/*
 * A configuration page that shows an account-related panel in one of two modes chosen by getMode.
 * createView, the header, the title and the help text each pick the client or the account variant.
 * Any other mode throws IllegalStateException. getId appends the mode, so the two variants get
 * different ids.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;

import java.net.URL;
import java.text.MessageFormat;

import qnext.external.services.qnextmypc.accounts.AccountsPanel;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.services.api.SkinAPI;

/**
 * List of accounts dialog.
 *
 */
abstract class ModeDialog extends AbstractConfigPage
{

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  public ModeDialog(final SkinAPI skinApi, final EmailSender model,
                           final SkinFrame skinFrame)
  {
    // getMode is abstract, so the mode comes only from the concrete subclass.
    super(skinApi, model, skinFrame);
  }

//--------------------------------------------------------------------------
//  Section: Implemen.
//

  protected BaseDialog createView(final EmailSender model, final SkinFrame frame)
  throws SkinException
  {
    // The view is built by AccountsPanel inside the given frame and this page's panel.
    if (getMode() == AccountsPanel.MODE_CLIENT)
    {
      return AccountsPanel.createClientPanel(this.skinApi, model, frame, getPanel());
    }
    else if (getMode() == AccountsPanel.MODE_ACCOUNT)
    {
      return AccountsPanel.createAccountPanel(this.skinApi, model, frame, getPanel());
    }
    throw new IllegalStateException("Invalid mode!");
  }

  /**
   * The same skin panel name is used for both modes, and only the texts and view differ.
   */
  public String getPanelName()
  {
    return "PLHTTPMYPCCFGEditUser";
  }

  /**
   * For example, a base id plus the mode value, so pages in different modes do not share an id.
   */
  public String getId()
  {
    return super.getId() + getMode();
  }

  public String getHeaderText()
  {
    if (getMode() == AccountsPanel.MODE_CLIENT)
    {
      return MyPCResources.getString(MyPCResources.editUserDisplayNameConnect);
    }
    else if (getMode() == AccountsPanel.MODE_ACCOUNT)
    {
      return MyPCResources.getString(MyPCResources.editUserDisplayName);
    }
    else
    {
      throw new IllegalStateException("Bad dialog mode!");
    }
  }

  public String getTitle()
  {
    if (getMode() == AccountsPanel.MODE_CLIENT)
    {
      return MyPCResources.getString(MyPCResources.editUserMainLabelConnect);
    }
    else if (getMode() == AccountsPanel.MODE_ACCOUNT)
    {
      return MyPCResources.getString(MyPCResources.editUserMainLabel);
    }
    else
    {
      throw new IllegalStateException("Bad dialog mode!");
    }
  }

  /**
   * The mode picks a resource key, and MessageFormat replaces {0} in that text with the URLQC
   * address. MessageFormat treats single quotes in the text as quoting, so a literal apostrophe
   * must be doubled.
   */
  public String getHelp()
  {
    final int key;

    if (getMode() == AccountsPanel.MODE_CLIENT)
    {
      key = MyPCResources.editUserCurrentConnectionDescription;
    }
    else if (getMode() == AccountsPanel.MODE_ACCOUNT)
    {
      key = MyPCResources.editUserAccountDescription;
    }
    else
    {
      throw new IllegalStateException("Bad dialog mode!");
    }

    String text = MyPCResources.getString(key);

    // The address is taken from the page settings under the key URLQC.
    final URL url = getSettings().resolveUrl("URLQC");
    final String urlText = url.toExternalForm();

    text = MessageFormat.format(text, urlText);

    return text;
  }

//--------------------------------------------------------------------------
//  Section: Abstract methods.
//

  protected abstract int getMode();
}
