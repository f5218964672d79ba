/*
 * Fixes the mode to MODE_ACCOUNT, so ModeDialog builds the account panel and uses the account
 * header, title and help.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.SkinFrame;

import qnext.external.services.qnextmypc.accounts.AccountsPanel;
import qnext.services.api.SkinAPI;

/**
 * List of accounts dialog.
 *
 */
class ModeOneDialog extends ModeDialog
{

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  public ModeOneDialog(final SkinAPI skinApi, final EmailSender model,
                       final SkinFrame skinFrame)
  {
    super(skinApi, model, skinFrame);
  }

//--------------------------------------------------------------------------
//  Section: Implemen.
//

  protected int getMode()
  {
    return AccountsPanel.MODE_ACCOUNT;
  }
}
