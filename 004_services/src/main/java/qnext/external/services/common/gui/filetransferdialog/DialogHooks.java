/*
 * Callback hooks a skinnable transfer dialog exposes; AbstractFileTransferDialog gives each an
 * empty body to override.
 */
package qnext.external.services.common.gui.filetransferdialog;

import qnext.external.services.common.gui.skin.Skinnable;

public interface DialogHooks extends Skinnable {
    void onFirstShow();

    void onReset();

    void onRefresh();

    void onSelectAll();

    void onRowsChanged();

    void onDialogReady();

    void onDataLoaded();

    void onProgressUpdated();

    void onValidate();

}
