/*
 * Callbacks through which the dialog reports row-id actions and its closing.
 */
package qnext.external.services.common.gui.filetransferdialog;

public interface FileTransferListener {
    void onRowsToggled(long[] idsParam, boolean toggleOnParam);

    void onDownload(long[] idsParam);

    void onResume(long[] idsParam);

    void onClose();

}
