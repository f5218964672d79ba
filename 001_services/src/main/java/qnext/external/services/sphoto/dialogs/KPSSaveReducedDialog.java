/*
 * A file transfer dialog that matches its base, except that the entry at index 3 of the inherited
 * button mask is switched off after the base fills the mask.
 */
package qnext.external.services.sphoto.dialogs;

import com.qnext.skin.SkinException;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.skin.SkinContainer;

public final class KPSSaveReducedDialog extends FileTransferDialog {
    public KPSSaveReducedDialog(SkinContainer skinContainer) throws SkinException {
        super(skinContainer);
    }

    @Override
    protected void initButtonMask() {
        super.initButtonMask();
        this.buttonMask[3] = false;
    }
}
