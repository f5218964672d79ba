/*
 * Fixes the mode to MODE_CLIENT, so ModeDialog builds the client panel and uses the connect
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
class ModeTwoDialog extends ModeDialog
{

//--------------------------------------------------------------------------
//  Section: Constructor.
//

  public ModeTwoDialog(final SkinAPI skinApi, final EmailSender model,
                           final SkinFrame skinFrame)
  {
    super(skinApi, model, skinFrame);
  }

//--------------------------------------------------------------------------
//  Section: Implemen.
//

  protected int getMode()
  {
    return AccountsPanel.MODE_CLIENT;
  }
}
